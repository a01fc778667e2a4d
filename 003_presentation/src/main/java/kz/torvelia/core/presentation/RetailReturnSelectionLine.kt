/*
 * Holds one receipt line offered for return, with its sold, returned, remaining and chosen
 * quantities, and works out the price of the chosen quantity.
 */
package kz.torvelia.core.presentation

data class RetailReturnSelectionLine(
    val sourceLineId: String,
    val productId: String?,
    val productName: String,
    val unitPriceTenge: Long,
    val sourceAmountTenge: Long,
    val soldQuantity: Double,
    val alreadyReturnedQuantity: Double,
    val remainingQuantity: Double,
    val selectedQuantity: Double = 0.0,
) {
    val selectedAmountTenge: Long
        get() {
            // A zero or negative selection is worth nothing.
            if (selectedQuantity <= 0.0) return 0
            val previousReturnQuantity = canonicalReturnQuantity(alreadyReturnedQuantity)
            // The amount is the cumulative amount after this return minus the amount before it, so
            // successive returns add up to the cumulative total; a negative result becomes 0.
            return (canonicalPartialReturnCumulativeAmount(
                returnedQuantity = canonicalReturnQuantity(previousReturnQuantity + selectedQuantity),
                soldQuantity = soldQuantity,
                unitPriceTenge = unitPriceTenge,
                sourceAmountTenge = sourceAmountTenge,
            ) - canonicalPartialReturnCumulativeAmount(
                returnedQuantity = previousReturnQuantity,
                soldQuantity = soldQuantity,
                unitPriceTenge = unitPriceTenge,
                sourceAmountTenge = sourceAmountTenge,
            )).coerceAtLeast(0)
        }
}
