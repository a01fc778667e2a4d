/*
 * Composes one sale row of a lazy list by index, and for the selected sale also shows its action
 * panel. Click handlers are wrapped in small classes and remembered per their inputs, so rows
 * reuse them across recompositions.
 */
package kz.torvelia.core.presentation

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class SaleItemContent(
    private val items: List<RetailSale>,
    private val selectedSaleId: String?,
    private val onSelectedSaleChange: (String?) -> Unit,
    private val canReturnSales: Boolean,
    private val onReturnSale: (RetailSale) -> Unit,
    private val onOpenDocument: (RetailSale, RetailDocumentType) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        val sale = items[index]
        val isSelected = selectedSaleId == sale.id
        // Keyed on isSelected too, since the handler's toggle direction depends on it.
        val onRowClick = remember(onSelectedSaleChange, isSelected, sale) {
            SaleSelectionClick(onSelectedSaleChange, isSelected, sale)
        }
        SaleTableRow(sale = sale, selected = isSelected, onSelect = onRowClick)
        if (isSelected) {
            // Return is offered only if returns are allowed at all and canStartReturn accepts this
            // sale.
            val canReturnThisSale = canReturnSales && sale.canStartReturn()
            val onReturnClick = remember(onReturnSale, sale) { ReturnSaleClick(onReturnSale, sale) }
            val onDocumentOpen = remember(onOpenDocument, sale) { OpenDocumentClick(onOpenDocument, sale) }
            SaleActionPanel(
                sale = sale,
                canReturn = canReturnThisSale,
                onReturn = onReturnClick,
                onDocument = onDocumentOpen
            )
        }
    }
}
