/*
 * Holds an avatar choice: an index, zero by default, and an optional custom URI.
 */
package kz.torvelia.core.main_utils

internal data class ProfileAvatarPreference(
    val selectedAvatar: Int = 0,
    val customAvatarUri: String? = null,
)
