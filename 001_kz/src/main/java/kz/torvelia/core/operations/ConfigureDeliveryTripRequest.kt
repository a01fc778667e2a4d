/*
 * Serializable request that sets up one delivery trip: vehicle, forwarder, optional driver,
 * planned times in milliseconds and fulfillment ids.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Because driverId has a default, decoding accepts input without it and leaves it null.
 */
@Serializable
data class ConfigureDeliveryTripRequest(
    val idempotencyKey: String,
    val revision: Int,
    val vehicleId: String,
    val forwarderId: String,
    val driverId: String? = null,
    val date: String,
    val plannedStartMs: Long,
    val plannedEndMs: Long,
    val fulfillmentIds: List<String>,
)
