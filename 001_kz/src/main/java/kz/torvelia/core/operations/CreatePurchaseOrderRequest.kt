/*
 * Serializable purchase order request with warehouse, supplier, lines and an idempotency key.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * The note defaults to an empty string when omitted.
 */
@Serializable
data class CreatePurchaseOrderRequest(
    val idempotencyKey: String,
    val warehouseId: String,
    val supplierId: String,
    val lines: List<PurchaseLineRequest>,
    val note: String = "",
)
