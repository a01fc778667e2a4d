/*
 * Renders one warehouse stock balance as a card body. It shows a header row with the product name,
 * the SKU or a shortened product id, and the available quantity with its unit. Below that comes
 * one labelled line for each other visible column of the personal table view. The card's fields
 * and their order therefore follow that view's column settings.
 */
package kz.torvelia.core.main_utils.warehouse

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kz.torvelia.core.main_utils.table.PersonalTableViewState
import kz.torvelia.core.main_utils.table.localizedTitle
import kz.torvelia.core.operations.OperationStockBalanceDto
import kz.torvelia.core.theme.OptioThemeColors

@Composable
internal fun ColumnScope.WarehouseBalanceCardContent(
    tableView: PersonalTableViewState,
    balance: OperationStockBalanceDto,
    colors: OptioThemeColors
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            // Weight 1 gives this column all the width left over after the quantity text, so a
            // long product name wraps or ellipsizes instead of pushing the quantity off the card.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                // The name appears only when the product column is visible, while the SKU line
                // below always appears. For example, a blank SKU with product id "a1b2c3d4e5"
                // shows "A1B2C3D4".
                if (tableView.isVisible("product")) {
                    Text(
                        text = balance.productName,
                        color = colors.textPrimary,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                // Без артикула показывается начало идентификатора товара
                Text(
                    text = balance.sku.takeIf { it.isNotBlank() } ?: balance.productId.take(8)
                        .uppercase(),
                    color = colors.textMuted,
                    fontSize = 11.sp,
                )
            }
            // The quantity is drawn in the danger color when the balance is flagged as low stock,
            // and in the accent color otherwise.
            Text(
                text = "${balance.availableQuantity.toCleanString()} ${balance.unit}",
                color = if (balance.lowStock) colors.danger else colors.accent,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
            )
        }
        // Product, available and sku are skipped here because the header row already shows them.
        // The remaining columns keep the view's order.
        tableView.visibleColumns
            .filterNot { it.id == "product" || it.id == "available" || it.id == "sku" }
            .forEach { column ->
                WarehouseCardLine(column.localizedTitle(), balance.personalValue(column.id))
            }
    }
}
