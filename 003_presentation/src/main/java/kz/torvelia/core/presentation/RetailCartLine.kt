/*
 * Models one cart line whose price and total follow an optional override, and whose quantity is
 * checked when the line is built.
 */
package kz.torvelia.core.presentation

import kz.torvelia.core.operations.OperationPosLinePriceOverride

data class RetailCartLine(
    val product: RetailProduct,
    val quantityMilli: Long,
    val priceOverride: OperationPosLinePriceOverride? = null,
) {
    val qty: Double get() = quantityMilli.toRetailQuantityDouble()
    val quantityText: String get() = quantityMilli.toRetailQuantityText()
    /**
     * An override price wins over the product's own price whenever one is present.
     */
    val unitPriceTenge: Long get() = priceOverride?.newPriceTenge ?: product.priceTenge
    /**
     * Uses the effective unit price, so an override changes the line total too.
     */
    val amountTenge: Long get() = canonicalRetailLineAmountTenge(quantityMilli, unitPriceTenge)

    /**
     * Construction throws IllegalArgumentException for a zero or negative quantity, or one that
     * breaks the product's quantity scale.
     */
    init {
        require(quantityMilli > 0L) { "Cart quantity must be positive" }
        require(quantityMilli.isValidForRetailQuantityScale(product.quantityScale)) {
            "Cart quantity does not match product quantity scale"
        }
    }
}
