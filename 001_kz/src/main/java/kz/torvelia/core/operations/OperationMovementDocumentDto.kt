/*
 * Carries one movement document, its line items, picking list and optional delivery settlement as
 * a serializable value.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Decoding fails without id, organizationId, type, number, status, documentDate or createdAt; any
 * other missing field takes its default, such as an empty name, a null id or an empty list.
 */
@Serializable
data class OperationMovementDocumentDto(
    val id: String,
    val organizationId: String,
    val type: String,
    val number: String,
    val status: String,
    val warehouseId: String? = null,
    val warehouseName: String = "",
    val destinationWarehouseId: String? = null,
    val destinationWarehouseName: String = "",
    val counterpartyId: String? = null,
    val counterpartyName: String = "",
    val sourceVisitId: String = "",
    val sourceReceiptId: String = "",
    val documentDate: String,
    val amountTenge: Long = 0,
    val comment: String = "",
    val items: List<OperationMovementDocumentItemDto> = emptyList(),
    val pickingList: List<OperationPickingListItemDto> = emptyList(),
    val deliverySettlement: OperationDeliverySettlementDto? = null,
    val createdAt: Long,
    val orderChannel: String? = null,
)
