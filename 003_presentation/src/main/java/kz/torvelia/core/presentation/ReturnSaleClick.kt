/*
 * Click handler that passes its captured sale to the return callback.
 */
package kz.torvelia.core.presentation

internal class ReturnSaleClick(
    private val onReturnSale: (RetailSale) -> Unit,
    private val sale: RetailSale
) : () -> Unit {
    override fun invoke() {
        onReturnSale(sale)
    }
}
