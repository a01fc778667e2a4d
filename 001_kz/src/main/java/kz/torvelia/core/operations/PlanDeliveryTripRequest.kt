package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/** Request to plan a delivery trip for the given fulfillments. */
@Serializable
data class PlanDeliveryTripRequest(
    val idempotencyKey: String,
    val warehouseId: String,
    val date: String,
    val plannedStartMs: Long,
    val plannedEndMs: Long,
    val fulfillmentIds: List<String>,
)
