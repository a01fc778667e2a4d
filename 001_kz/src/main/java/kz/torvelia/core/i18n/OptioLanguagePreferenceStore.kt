/*
 * Stores one global language code in a text file under the user's home directory, and keeps
 * pending profile language codes, one record per scope key, in a separate directory. Each pending
 * record is written to a file named by the SHA-256 of its scope key. It is written through a
 * temporary file and then re-read to confirm the write. An older single legacy file is still read.
 * Loading moves a matching legacy record into its per-scope file, and loading, saving or clearing
 * for the owning scope deletes it. All pending operations run under one lock.
 */
package kz.torvelia.core.i18n

import java.io.File
import java.nio.file.AtomicMoveNotSupportedException
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.security.MessageDigest

object OptioLanguagePreferenceStore {
    private val file = File(System.getProperty("user.home"), ".optio/language.txt")
    private val pendingDirectory = File(System.getProperty("user.home"), ".optio/language-pending")
    private val legacyPendingFile = File(System.getProperty("user.home"), ".optio/language-pending.txt")
    /**
     * Serializes every pending-record read and write across threads of this process, so a
     * migration cannot interleave with a save or a clear.
     */
    private val pendingLock = Any()

    private data class PendingLanguageRecord(val scopeKey: String, val code: String)

    /**
     * Trimming strips whitespace or a trailing newline from the stored text.
     */
    fun loadLanguage(): String? = if (file.exists()) file.readText().trim() else null

    /**
     * Creates the directory on first use. Any failure is swallowed, and the caller gets no signal.
     */
    fun saveLanguage(code: String) {
        try {
            file.parentFile?.mkdirs()
            file.writeText(code)
        } catch (e: Exception) {
            // Write failures are ignored.
        }
    }

    fun loadPendingProfileLanguage(scopeKey: String): String? {
        if (scopeKey.isBlank()) return null
        return synchronized(pendingLock) {
            val pendingFile = pendingFileForScope(scopeKey)
            val pending = readPendingRecord(pendingFile)
            pendingProfileLanguageForScope(
                expectedScopeKey = scopeKey,
                storedScopeKey = pending?.scopeKey,
                storedCode = pending?.code
            )?.also {
                // The per-scope file takes precedence. A legacy record for the same scope is now
                // redundant and is deleted. A legacy record for another scope is kept.
                removeLegacyRecordIfOwned(scopeKey)
            } ?: run {
                // Migrate a matching legacy record into the per-scope file.
                val legacy = readPendingRecord(legacyPendingFile)
                val legacyCode = pendingProfileLanguageForScope(
                    expectedScopeKey = scopeKey,
                    storedScopeKey = legacy?.scopeKey,
                    storedCode = legacy?.code
                ) ?: return@run null
                // The legacy file is deleted only after the per-scope copy is written and
                // verified. If the write fails, the legacy value stays and this call returns null.
                if (!writePendingRecord(pendingFile, scopeKey, legacyCode)) return@run null
                runCatching { Files.deleteIfExists(legacyPendingFile.toPath()) }
                legacyCode
            }
        }
    }

    fun savePendingProfileLanguage(scopeKey: String, code: String): Boolean {
        if (scopeKey.isBlank()) return false
        // Codes are stored in canonical form, so clear also canonicalizes the code it compares
        // against. A code with no canonical form is refused.
        val canonicalCode = canonicalProfileLanguageCode(code) ?: return false
        return synchronized(pendingLock) {
            val persisted = writePendingRecord(
                target = pendingFileForScope(scopeKey),
                scopeKey = scopeKey,
                canonicalCode = canonicalCode
            )
            if (persisted) removeLegacyRecordIfOwned(scopeKey)
            persisted
        }
    }

    fun clearPendingProfileLanguage(scopeKey: String, expectedCode: String): Boolean {
        if (scopeKey.isBlank()) return false
        val canonicalExpected = canonicalProfileLanguageCode(expectedCode) ?: return false
        return synchronized(pendingLock) {
            val pendingFile = pendingFileForScope(scopeKey)
            val pending = readPendingRecord(pendingFile)
            if (shouldClearPendingProfileLanguage(
                    expectedScopeKey = scopeKey,
                    expectedCode = canonicalExpected,
                    storedScopeKey = pending?.scopeKey,
                    storedCode = pending?.code
                )
            ) {
                // Returns true only when the per-scope file existed and was deleted, and only then
                // is the owned legacy record removed.
                return@synchronized try {
                    Files.deleteIfExists(pendingFile.toPath()).also { deleted ->
                        if (deleted) removeLegacyRecordIfOwned(scopeKey)
                    }
                } catch (e: Exception) {
                    false
                }
            }

            // Reached when the per-scope record is absent or does not match. This covers a record
            // that has not been migrated yet.
            val legacy = readPendingRecord(legacyPendingFile)
            if (!shouldClearPendingProfileLanguage(
                    expectedScopeKey = scopeKey,
                    expectedCode = canonicalExpected,
                    storedScopeKey = legacy?.scopeKey,
                    storedCode = legacy?.code
                )
            ) {
                return@synchronized false
            }
            try {
                Files.deleteIfExists(legacyPendingFile.toPath())
            } catch (e: Exception) {
                false
            }
        }
    }

    // Record format: "<scope key length>\n<scope key><code>", written via a temporary file and verified afterwards.
    private fun writePendingRecord(target: File, scopeKey: String, canonicalCode: String): Boolean {
        return try {
            // A return inside this try exits the whole method with false. A non-directory at this
            // path also yields false.
            if (!pendingDirectory.exists() && !pendingDirectory.mkdirs()) return false
            if (!pendingDirectory.isDirectory) return false
            restrictDirectoryToOwner(pendingDirectory)
            // The temporary file sits beside the target, so the move stays within one directory. A
            // leftover .tmp file is overwritten.
            val temporary = File(pendingDirectory, "${target.name}.tmp")
            temporary.writeText("${scopeKey.length}\n$scopeKey$canonicalCode")
            restrictToOwner(temporary)
            try {
                Files.move(
                    temporary.toPath(),
                    target.toPath(),
                    StandardCopyOption.ATOMIC_MOVE,
                    StandardCopyOption.REPLACE_EXISTING
                )
            } catch (_: AtomicMoveNotSupportedException) {
                // Used when the file system cannot move atomically. It still replaces the target.
                Files.move(
                    temporary.toPath(),
                    target.toPath(),
                    StandardCopyOption.REPLACE_EXISTING
                )
            }
            restrictToOwner(target)
            // Success means decoding the moved file gives back exactly canonicalCode. A truncated
            // or altered file returns false.
            val persisted = readPendingRecord(target)
            pendingProfileLanguageForScope(
                expectedScopeKey = scopeKey,
                storedScopeKey = persisted?.scopeKey,
                storedCode = persisted?.code
            ) == canonicalCode
        } catch (e: Exception) {
            false
        }
    }

    private fun readPendingRecord(source: File): PendingLanguageRecord? {
        return try {
            if (!source.exists()) return null
            val payload = source.readText()
            // For example, "2\naben" has its separator at 1, so scopeStart is 2 and scopeEnd is 4.
            // That gives scope "ab" and code "en". The length prefix lets scope keys contain
            // newlines.
            val lengthSeparator = payload.indexOf('\n')
            if (lengthSeparator <= 0) return null
            val scopeLength = payload.substring(0, lengthSeparator).toIntOrNull() ?: return null
            val scopeStart = lengthSeparator + 1
            val scopeEnd = scopeStart + scopeLength
            // A length of zero or below is rejected, as is a length that runs past the end.
            // scopeEnd equal to the payload length gives an empty code.
            if (scopeLength <= 0 || scopeEnd > payload.length) return null
            PendingLanguageRecord(
                scopeKey = payload.substring(scopeStart, scopeEnd),
                code = payload.substring(scopeEnd)
            )
        } catch (e: Exception) {
            null
        }
    }

    private fun pendingFileForScope(scopeKey: String): File {
        // Each byte becomes two lowercase hex digits; masking maps byte -1 to 255, giving "ff".
        // Any scope key therefore becomes a 64-character file name.
        val digest = MessageDigest.getInstance("SHA-256")
            .digest(scopeKey.toByteArray(Charsets.UTF_8))
            .joinToString(separator = "") { "%02x".format(it.toInt() and 0xff) }
        return File(pendingDirectory, "$digest.pending")
    }

    private fun removeLegacyRecordIfOwned(scopeKey: String) {
        val legacy = readPendingRecord(legacyPendingFile) ?: return
        // Only this scope's legacy record is deleted.
        if (legacy.scopeKey != scopeKey) return
        runCatching { Files.deleteIfExists(legacyPendingFile.toPath()) }
    }

    private fun restrictToOwner(target: File) {
        // ownerOnly false clears each permission for everyone. The later true calls grant read and
        // write back to the owner alone, and execute stays cleared.
        target.setReadable(false, false)
        target.setWritable(false, false)
        target.setExecutable(false, false)
        target.setReadable(true, true)
        target.setWritable(true, true)
    }

    private fun restrictDirectoryToOwner(target: File) {
        target.setReadable(false, false)
        target.setWritable(false, false)
        target.setExecutable(false, false)
        target.setReadable(true, true)
        target.setWritable(true, true)
        // Execute is granted to the owner so the directory's entries can be reached.
        target.setExecutable(true, true)
    }
}
