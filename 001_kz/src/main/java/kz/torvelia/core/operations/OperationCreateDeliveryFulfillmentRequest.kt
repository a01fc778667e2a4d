/*
 * Serializable delivery fulfillment request: item lines, plus an idempotency key the sender may
 * omit.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class OperationCreateDeliveryFulfillmentRequest(
    val idempotencyKey: String = "",
    val items: List<OperationCreateDeliveryFulfillmentItemRequest>,
)
