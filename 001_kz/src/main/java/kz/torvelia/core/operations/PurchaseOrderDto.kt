/*
 * Holds one purchase order as an immutable serializable record: supplier, warehouse, status,
 * revision, linked receipt ids and its purchase lines.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Every constructor property is serialized; only paymentTermDays may be null.
 */
@Serializable
data class PurchaseOrderDto(
    val id: String,
    val number: String,
    val warehouseId: String,
    val supplierId: String,
    val supplierName: String,
    val status: String,
    val revision: Int,
    val paymentTermDays: Int?,
    val note: String,
    val reconciliationNote: String,
    val receiptIds: List<String>,
    val lines: List<PurchaseLineDto>,
)
