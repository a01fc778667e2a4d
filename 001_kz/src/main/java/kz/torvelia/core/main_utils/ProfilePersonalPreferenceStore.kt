/*
 * Keeps one birth-date string per key as a text file in the user's home directory, creating the
 * folder when saving.
 */
package kz.torvelia.core.main_utils

import java.io.File

object ProfilePersonalPreferenceStore {
    private val directory = File(System.getProperty("user.home"), ".optio/profile-personal")

    fun loadBirthDate(key: String): String? {
        // Gives null when the file is missing or blank, otherwise its trimmed text.
        return birthDateFile(key)
            .takeIf { it.exists() }
            ?.readText()
            ?.trim()
            ?.takeIf { it.isNotBlank() }
    }

    fun saveBirthDate(key: String, birthDate: String) {
        directory.mkdirs()
        birthDateFile(key).writeText(birthDate)
    }

    // Characters outside a safe file-name set are replaced with underscores.
    private fun birthDateFile(key: String): File =
        File(directory, "${key.replace(Regex("[^A-Za-z0-9._-]"), "_")}-birth-date.txt")
}
