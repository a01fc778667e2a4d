/*
 * Immutable snapshot of location diagnostics: permission and service flags, current and last-known
 * fix with its time and quality, provider, accuracy and a raw status string.
 */
package kz.torvelia.core

data class GeoDiagnosticsSnapshot(
    val permissionGranted: Boolean,
    val locationServicesEnabled: Boolean,
    val currentCoordinates: GeoCoordinates?,
    val lastKnownCoordinates: GeoCoordinates?,
    val lastKnownCapturedAt: Long?,
    val lastKnownQuality: GeoLocationQuality?,
    val provider: String,
    val accuracyMeters: Float?,
    val rawStatus: String,
)
