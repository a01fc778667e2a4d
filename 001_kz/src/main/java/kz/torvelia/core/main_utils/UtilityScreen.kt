/*
 * Lists the three utility screens as a closed set of choices.
 */
package kz.torvelia.core.main_utils

internal enum class UtilityScreen { Profile, Sync, Notifications }
