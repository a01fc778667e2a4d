/*
 * Six section constants, private to this file, carrying no extra data.
 */
package kz.torvelia.core.main_utils

internal enum class ProfileSection {
    Main,
    Personal,
    Notifications,
    Permissions,
    Security,
    About,
}
