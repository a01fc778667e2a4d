/*
 * Serializable delivery-return request with a required reason and item list, plus an optional
 * idempotencyKey.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class OperationCreateDeliveryReturnRequest(
    val idempotencyKey: String = "",
    val reason: String,
    val items: List<OperationMovementDocumentItemDto>,
)
