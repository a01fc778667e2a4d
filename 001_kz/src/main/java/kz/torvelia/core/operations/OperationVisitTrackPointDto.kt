/*
 * Serializable track point holding coordinates, recording time, and optional accuracy and speed
 * readings.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * The null defaults let decoding omit accuracy and speed.
 */
@Serializable
data class OperationVisitTrackPointDto(
    val latitude: Double,
    val longitude: Double,
    val recordedAt: Long,
    val accuracyMeters: Double? = null,
    val speedMetersPerSecond: Double? = null,
)
