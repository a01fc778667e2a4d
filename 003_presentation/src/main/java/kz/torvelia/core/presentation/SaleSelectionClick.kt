/*
 * Toggles row selection: clicking the selected sale clears it to null, otherwise selects its id.
 */
package kz.torvelia.core.presentation

internal class SaleSelectionClick(
    private val onSelectedSaleChange: (String?) -> Unit,
    private val selected: Boolean,
    private val sale: RetailSale
) : () -> Unit {
    override fun invoke() {
        onSelectedSaleChange(if (selected) null else sale.id)
    }
}
