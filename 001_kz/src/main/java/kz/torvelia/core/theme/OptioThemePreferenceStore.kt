/*
 * Persists the theme mode and per-scope appearance strings as text files under .optio in the
 * user's home directory. Missing mode data reads as SYSTEM, and appearance reads return null when
 * the file is absent, is not a regular file, or cannot be read.
 */
package kz.torvelia.core.theme

import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption

object OptioThemePreferenceStore {
    private val file = File(System.getProperty("user.home"), ".optio/theme-mode.txt")

    fun loadMode(): OptioThemeMode =
        if (file.exists()) OptioThemeMode.fromStorage(file.readText().trim()) else OptioThemeMode.SYSTEM

    fun saveMode(mode: OptioThemeMode) {
        file.parentFile?.mkdirs()
        file.writeText(mode.storageValue)
    }

    private fun appearanceFile(scope: String): File = File(file.parentFile, "appearance-v1/$scope.txt")

    fun loadAppearance(scope: String): String? = runCatching {
        appearanceFile(scope).takeIf(File::isFile)?.readText()
    }.getOrNull()

    fun saveAppearance(scope: String, value: String) {
        val target = appearanceFile(scope)
        target.parentFile.mkdirs()
        // Write to a temporary file first, then move it into place atomically
        val temporary = File.createTempFile("appearance-", ".tmp", target.parentFile)
        try {
            temporary.writeText(value)
            Files.move(
                temporary.toPath(),
                target.toPath(),
                StandardCopyOption.REPLACE_EXISTING,
                StandardCopyOption.ATOMIC_MOVE
            )
        } finally {
            // After a successful move the temporary path no longer exists, so this only removes a
            // leftover file when writing or moving failed.
            temporary.delete()
        }
    }
}
