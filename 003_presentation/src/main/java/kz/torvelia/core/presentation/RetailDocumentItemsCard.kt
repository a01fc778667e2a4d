/*
 * Renders a four-column table of retail document items: a header row of localized labels, then one
 * row per item with its name, quantity, price and amount, each row followed by a divider. The
 * class is itself a composable lambda with a ColumnScope receiver, so an instance can be passed
 * wherever such card content is expected. The item list and language are fixed at construction,
 * and each composition draws them as they are.
 */
package kz.torvelia.core.presentation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kz.torvelia.core.i18n.OptioLanguage
import kz.torvelia.core.operations.OperationMovementDocumentItemDto
import kz.torvelia.core.main_utils.components.formatTenge

// Card content of the retail document dialog: a header row followed by one row per document item.
internal class RetailDocumentItemsCard(
    private val documentItems: List<OperationMovementDocumentItemDto>,
    private val language: OptioLanguage,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(card: ColumnScope) {
        // Wraps everything in its own full-width Column instead of emitting rows straight into the
        // receiving scope.
        Column(modifier = Modifier.fillMaxWidth()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 10.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The numbers passed to the header cells match those of every item row below, so
                // labels and values keep the same column proportions; changing one without the
                // other misaligns the table.
                TableCell(retailUiText(RetailUiText.Product, language), 1.5f, headline = true)
                TableCell(retailUiText(RetailUiText.Quantity, language), 0.6f, headline = true)
                TableCell(retailUiText(RetailUiText.Price, language), 0.7f, headline = true)
                TableCell(retailUiText(RetailUiText.Amount, language), 0.8f, headline = true)
            }
            HorizontalDivider(color = retailDividerColor())
            // An empty list produces only the header and a single divider; every item, the last
            // one included, is followed by its own divider.
            documentItems.forEach { item ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 10.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // A blank product name falls back to the localized Product label, so the first
                    // cell never renders empty.
                    TableCell(
                        item.productName.ifBlank { retailUiText(RetailUiText.Product, language) },
                        1.5f,
                        headline = true,
                    )
                    TableCell(receiptQuantityText(item.quantity), 0.6f)
                    TableCell(formatTenge(item.priceTenge).toString(), 0.7f)
                    // Only the amount cell is styled as a headline and given the success color.
                    TableCell(formatTenge(item.amountTenge).toString(), 0.8f, headline = true, color = retailSuccess())
                }
                HorizontalDivider(color = retailDividerColor())
            }
        }
    }
}

private fun receiptQuantityText(quantity: Double): String = quantity.toRetailQuantityMilli().toRetailQuantityText()
