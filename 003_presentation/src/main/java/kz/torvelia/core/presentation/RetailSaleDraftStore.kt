/*
 * Keeps one retail sale draft per context key as a JSON file in a directory under the user's home,
 * naming each file by a hash of its key. Load, save and clear all run under one shared lock, so
 * calls from different threads on this object never overlap.
 */
package kz.torvelia.core.presentation

import java.nio.charset.StandardCharsets
import java.nio.file.AtomicMoveNotSupportedException
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.nio.file.StandardCopyOption
import java.nio.file.StandardOpenOption

object RetailSaleDraftStore {
    private val lock = Any()
    private val directory: Path = Paths.get(System.getProperty("user.home"), ".optio", "retail-drafts")

    /**
     * Returns null when no file exists, the read fails or decoding rejects the content, so callers
     * see a missing draft instead of an exception.
     */
    fun load(contextKey: String): RetailSaleDraftSnapshot? = synchronized(lock) {
        val target = draftFile(contextKey)
        if (!Files.isRegularFile(target)) return null
        val encoded = try {
            Files.readString(target, StandardCharsets.UTF_8)
        } catch (_: Exception) {
            return null
        }
        decodeRetailSaleDraftSnapshot(contextKey, encoded)
    }

    fun save(snapshot: RetailSaleDraftSnapshot): Unit = synchronized(lock) {
        Files.createDirectories(directory)
        val target = draftFile(snapshot.contextKey)
        // The draft goes to a temporary file in the same directory first, so the target is
        // replaced by moving a fully written file instead of being written in place.
        val temporary = Files.createTempFile(
            directory,
            retailSaleDraftStorageId(snapshot.contextKey) + "-",
            ".tmp",
        )
        try {
            Files.writeString(
                temporary,
                encodeRetailSaleDraftSnapshot(snapshot),
                StandardCharsets.UTF_8,
                StandardOpenOption.TRUNCATE_EXISTING,
                StandardOpenOption.WRITE,
            )
            try {
                Files.move(
                    temporary,
                    target,
                    StandardCopyOption.ATOMIC_MOVE,
                    StandardCopyOption.REPLACE_EXISTING,
                )
            } catch (_: AtomicMoveNotSupportedException) {
                // Falls back to a plain replacing move where the file system refuses an atomic
                // one.
                Files.move(temporary, target, StandardCopyOption.REPLACE_EXISTING)
            }
        } finally {
            // After a successful move the temporary file is gone and this does nothing. After a
            // failed write or move it removes the leftover file while the exception still
            // propagates.
            Files.deleteIfExists(temporary)
        }
    }

    fun clear(contextKey: String): Unit = synchronized(lock) {
        Files.deleteIfExists(draftFile(contextKey))
    }

    private fun draftFile(contextKey: String): Path =
        directory.resolve("${retailSaleDraftStorageId(contextKey)}.json")
}
