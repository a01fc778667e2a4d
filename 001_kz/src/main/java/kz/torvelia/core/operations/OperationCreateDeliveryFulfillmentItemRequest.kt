/*
 * Serializable delivery fulfillment line: a source order item and its quantity.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class OperationCreateDeliveryFulfillmentItemRequest(
    val sourceOrderItemId: String,
    val quantity: Double,
)
