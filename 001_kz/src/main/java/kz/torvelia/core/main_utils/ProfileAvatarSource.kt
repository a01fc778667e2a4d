/*
 * Names four avatar sources; being private, it is visible only within this file.
 */
package kz.torvelia.core.main_utils

internal enum class ProfileAvatarSource {
    Optio,
    Gallery,
    Backend,
}
