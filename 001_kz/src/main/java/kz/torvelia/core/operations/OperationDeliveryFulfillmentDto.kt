/*
 * Serializable record of one order's fulfillment from a warehouse, holding its status, timestamps,
 * and item and attempt lists.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Defaulted fields may be missing from input; they decode to null or empty lists.
 */
@Serializable
data class OperationDeliveryFulfillmentDto(
    val id: String,
    val orderId: String,
    val warehouseId: String,
    val status: String,
    val shippedAt: Long,
    val completedAt: Long? = null,
    val items: List<OperationDeliveryFulfillmentItemDto> = emptyList(),
    val attempts: List<OperationDeliveryAttemptDto> = emptyList()
)
