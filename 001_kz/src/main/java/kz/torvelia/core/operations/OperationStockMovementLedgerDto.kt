/*
 * Holds one serializable stock movement: a product's quantity change in a warehouse, with optional
 * document details.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Decoding needs the ids, quantities and createdAt; omitted document and name fields become empty
 * strings.
 */
@Serializable
data class OperationStockMovementLedgerDto(
    val id: String,
    val organizationId: String,
    val documentId: String = "",
    val documentNumber: String = "",
    val documentType: String = "",
    val documentStatus: String = "",
    val itemId: String = "",
    val warehouseId: String,
    val warehouseName: String = "",
    val productId: String,
    val productName: String = "",
    val deltaQuantity: Double,
    val quantityBefore: Double,
    val quantityAfter: Double,
    val createdAt: Long,
)
