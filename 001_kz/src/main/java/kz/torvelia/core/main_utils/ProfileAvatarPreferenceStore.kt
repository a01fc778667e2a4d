/*
 * Stores avatar preferences as two-line text files under the user's home directory, one file per
 * sanitized key, and reads them back with defaults when data is missing or bad.
 */
package kz.torvelia.core.main_utils

import java.io.File

internal object ProfileAvatarPreferenceStore {
    private val directory = File(System.getProperty("user.home"), ".optio/profile-avatars")

    // File layout: first line is the selected avatar index, second line the custom avatar URI (may be empty).
    fun load(key: String): ProfileAvatarPreference {
        val file = avatarFile(key)
        if (!file.exists()) return ProfileAvatarPreference()
        val parts = file.readLines()
        return ProfileAvatarPreference(
            selectedAvatar = parts.getOrNull(0)?.toIntOrNull() ?: 0,
            customAvatarUri = parts.getOrNull(1)?.takeIf { it.isNotBlank() },
        )
    }

    fun save(key: String, preference: ProfileAvatarPreference) {
        directory.mkdirs()
        avatarFile(key).writeText(
            listOf(
                preference.selectedAvatar.toString(),
                preference.customAvatarUri.orEmpty(),
            ).joinToString("\n")
        )
    }

    private fun avatarFile(key: String): File =
        File(directory, key.replace(Regex("[^A-Za-z0-9._-]"), "_") + ".txt")
}
