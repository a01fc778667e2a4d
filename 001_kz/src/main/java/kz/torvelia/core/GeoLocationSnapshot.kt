/*
 * Pairs coordinates with their capture time and their quality level.
 */
package kz.torvelia.core

data class GeoLocationSnapshot(
    val coordinates: GeoCoordinates,
    val capturedAt: Long,
    val quality: GeoLocationQuality,
)
