/*
 * Holds the serializable outcome of checking a visit's location against an allowed radius, with
 * override flags and a warning.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Fields missing from decoded input take their defaults, so only result must be present.
 */
@Serializable
data class OperationVisitGeoValidationDto(
    val result: String,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val accuracyMeters: Double? = null,
    val distanceMeters: Double? = null,
    val allowedRadiusMeters: Double = 200.0,
    val coordinatesAvailable: Boolean = false,
    val overrideRequired: Boolean = false,
    val overrideAllowed: Boolean = false,
    val warning: String = ""
)
