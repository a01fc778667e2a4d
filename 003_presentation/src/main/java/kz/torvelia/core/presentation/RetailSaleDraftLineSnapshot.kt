/*
 * Serializable record of one retail sale draft line, carrying quantity either as thousandths or as
 * a whole count.
 */
package kz.torvelia.core.presentation

import kz.torvelia.core.operations.OperationPosLinePriceOverride
import kotlinx.serialization.Serializable

@Serializable
data class RetailSaleDraftLineSnapshot(
    val productId: String? = null,
    val sku: String,
    val name: String,
    val qty: Int,
    val priceTenge: Long,
    val warehouseId: String? = null,
    val warehouseName: String = "",
    val unit: String = "шт",
    val quantityMilli: Long = 0L,
    val quantityScale: Int = 0,
    val priceOverride: OperationPosLinePriceOverride? = null
) {
    /**
     * Uses quantityMilli when positive, else qty times 1000 with negatives clamped to zero, so qty
     * 3 gives 3000.
     */
    val resolvedQuantityMilli: Long
        get() = quantityMilli.takeIf { it > 0L } ?: (qty.toLong().coerceAtLeast(0L) * RETAIL_QUANTITY_FACTOR)
}
