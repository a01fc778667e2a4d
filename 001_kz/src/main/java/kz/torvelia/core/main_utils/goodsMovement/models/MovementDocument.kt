/*
 * Holds one goods-movement document as immutable data: warehouses, counterparty, an optional
 * source-receipt link, status, type and its line items.
 */
package kz.torvelia.core.main_utils.goodsMovement.models

/**
 * Only id, number, warehouse, date and status lack defaults; type falls back to GOODS_IN, and
 * amount is text starting at "0".
 */
data class MovementDocument(
    val id: String,
    val number: String,
    val warehouseId: String? = null,
    val warehouse: String,
    val destinationWarehouseId: String? = null,
    val destinationWarehouse: String = "",
    val date: String,
    val status: DocumentStatus,
    val type: MovementDocumentType = MovementDocumentType.GOODS_IN,
    val counterpartyId: String? = null,
    val counterparty: String = "",
    val sourceReceiptId: String = "",
    val sourceReceiptNumber: String = "",
    val amount: String = "0",
    val comment: String = "",
    val items: List<MovementDocumentLine> = emptyList(),
    val createdAt: Long = 0L
)
