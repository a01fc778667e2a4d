/*
 * Carries one delivery vehicle's record as a serializable data class, with optional capacities and
 * responsible user, plus an integer revision.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * No property has a default, so with a default Json configuration decoding fails when any field is
 * absent, nullable ones included.
 */
@Serializable
data class DeliveryVehicleDto(
    val id: String,
    val branchId: String,
    val name: String,
    val plateNumber: String,
    val makeModel: String,
    val vehicleType: String,
    val capacityKg: Double?,
    val capacityM3: Double?,
    val responsibleUserId: String?,
    val active: Boolean,
    val available: Boolean,
    val revision: Int
)
