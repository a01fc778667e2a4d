/*
 * Describes the data for creating a movement document, serializable with kotlinx.serialization;
 * only type is required.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * On decoding, missing keys take these defaults: status NEW, null warehouse and counterparty ids,
 * empty strings elsewhere, and no items.
 */
@Serializable
data class OperationCreateMovementDocumentRequest(
    val type: String,
    val number: String = "",
    val status: String = "NEW",
    val warehouseId: String? = null,
    val warehouseName: String = "",
    val destinationWarehouseId: String? = null,
    val destinationWarehouseName: String = "",
    val counterpartyId: String? = null,
    val counterpartyName: String = "",
    val sourceVisitId: String = "",
    val sourceReceiptId: String = "",
    val documentDate: String = "",
    val comment: String = "",
    val items: List<OperationMovementDocumentItemDto> = emptyList(),
    val idempotencyKey: String = "",
)
