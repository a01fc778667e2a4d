package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * One stock lot — a batch of a product at a warehouse, carrying its own
 * dates, quantities and cost.
 */
@Serializable
data class StockLotDto(
    val id: String,
    val productId: String,
    val productName: String,
    val warehouseId: String,
    val number: String,
    val supplierId: String?,
    val receiptId: String?,
    val receiptItemId: String?,
    val receivedOn: String?,
    val productionDate: String?,
    val expiresOn: String?,
    val expirationStatus: String,
    val initialQuantity: String,
    val quantity: String,
    val reserved: String,
    val available: String,
    val unitCostTenge: Long?,
)
