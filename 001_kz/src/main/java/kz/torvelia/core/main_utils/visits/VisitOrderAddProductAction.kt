/*
 * Binds one stock-balance product to a callback, so invoking it with no arguments adds that
 * product.
 */
package kz.torvelia.core.main_utils.visits

import kz.torvelia.core.operations.OperationStockBalanceDto

private class VisitOrderAddProductAction(private val onAddProduct: (OperationStockBalanceDto) -> Unit, private val product: OperationStockBalanceDto) : () -> Unit {
    override fun invoke() = onAddProduct(product)
}
