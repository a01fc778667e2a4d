/*
 * Serializable product summary with price, sold quantity and last-sold time; sku and reason fall
 * back to empty when missing from decoded input.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class OperationSalesFastButtonDto(
    val productId: String,
    val sku: String = "",
    val productName: String,
    val priceTenge: Long,
    val soldQuantity: Double,
    val lastSoldAt: Long,
    val reason: String = "",
)
