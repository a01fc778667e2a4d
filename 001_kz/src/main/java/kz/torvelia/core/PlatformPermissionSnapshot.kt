/*
 * Immutable point-in-time record of the notification and location grants and of whether the media
 * picker is available.
 */
package kz.torvelia.core

data class PlatformPermissionSnapshot(
    val notificationGranted: Boolean,
    val locationGranted: Boolean,
    val mediaPickerAvailable: Boolean
)
