/*
 * Records a line price edit together with the price mode and catalog price in force when it
 * started.
 */
package kz.torvelia.core.presentation

import kz.torvelia.core.operations.OperationRetailPriceMode

data class RetailLinePriceEdit(
    val productId: String,
    val mode: OperationRetailPriceMode,
    val catalogPriceTenge: Long
) {
    /**
     * A change of mode or catalog price makes the edit stale.
     */
    fun matches(line: RetailCartLine, currentMode: OperationRetailPriceMode): Boolean =
        currentMode == mode &&
            line.product.id == productId &&
            line.product.priceTenge == catalogPriceTenge
}
