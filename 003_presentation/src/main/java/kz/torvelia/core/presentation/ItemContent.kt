/*
 * Draws one sale row of a lazy list by index and, for the row whose id matches the shared
 * selection, an action panel beneath it. Selection, the sale to return and the chosen document
 * live in caller-owned MutableState holders, so each callback only writes there and the caller
 * reacts.
 */
package kz.torvelia.core.presentation

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class ItemContent(
    private val items: List<RetailSale>,
    private val canReturnSales: Boolean,
    private val selectedSaleId: MutableState<String?>,
    private val returnSale: MutableState<RetailSale?>,
    private val selectedDocument: MutableState<Pair<RetailSale, RetailDocumentType>?>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val sale = items[index]
        // At most one row matches because the selection holds a single id; null means no row is
        // expanded.
        val selected = selectedSaleId.value == sale.id
        // Tapping the selected row collapses it, tapping another row selects it
        val onSelect = remember(selected, sale) {
            { selectedSaleId.value = if (selected) null else sale.id }
        }
        SaleTableRow(sale = sale, selected = selected, onSelect = onSelect)
        if (selected) {
            // Returning needs both the screen-wide permission and the per-sale check.
            val canReturn = canReturnSales && sale.canStartReturn()
            val onReturn = remember(sale) { { returnSale.value = sale } }
            // Records the sale together with the document type picked in the panel.
            val onDocument = remember(sale) {
                { documentType: RetailDocumentType ->
                    selectedDocument.value = sale to documentType
                }
            }
            SaleActionPanel(
                sale = sale,
                canReturn = canReturn,
                onReturn = onReturn,
                onDocument = onDocument
            )
        }
    }
}
