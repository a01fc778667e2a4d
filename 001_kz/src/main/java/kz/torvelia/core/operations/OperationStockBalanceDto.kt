/*
 * Serializable record of one product's stock in one warehouse, with prices in tenge and defaults
 * derived from earlier parameters.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Unpassed defaults follow earlier values, and passed values are not checked against them. For
 * example, quantity 2.5 and purchase price 400 give average cost 400 and stock value 1000
 * (truncated toLong). A sale price of 500 gives a margin of 20.0.
 */
@Serializable
data class OperationStockBalanceDto(
    val warehouseId: String,
    val warehouseName: String,
    val branchId: String = "",
    val branchName: String = "",
    val productId: String,
    val sku: String = "",
    val barcode: String = "",
    val productName: String,
    val unit: String = "шт",
    val quantity: Double,
    val reservedQuantity: Double = 0.0,
    val availableQuantity: Double = quantity,
    val minStock: Double = 0.0,
    val maxStock: Double = 0.0,
    val lowStock: Boolean = false,
    val suggestedReorderQuantity: Double = 0.0,
    val purchasePriceTenge: Long = 0L,
    val salePriceTenge: Long = 0L,
    val costMethod: String = "AVERAGE",
    val averageCostTenge: Long = purchasePriceTenge,
    val stockValueTenge: Long = (quantity * averageCostTenge).toLong(),
    val grossMarginPercent: Double = if (salePriceTenge > 0L) ((salePriceTenge - averageCostTenge) * 100.0 / salePriceTenge) else 0.0,
    val updatedAt: Long
)
