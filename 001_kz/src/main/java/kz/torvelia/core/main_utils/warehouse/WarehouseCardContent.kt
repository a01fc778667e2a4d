/*
 * Builds the column content of a warehouse card: a header row with the warehouse name and its
 * active or inactive status, then one labelled line for each visible table column. The column set
 * comes from the personal table view state, so the card follows whichever columns that view marks
 * visible, minus the two already shown in the header. It implements the composable ColumnScope
 * lambda shape that a card content slot takes, and holds the view, warehouse and colors it
 * renders.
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

import kz.torvelia.core.i18n.OptioStringKey
import kz.torvelia.core.main_utils.table.PersonalTableViewState
import kz.torvelia.core.main_utils.table.localizedTitle
import kz.torvelia.core.operations.OperationWarehouseDto
import kz.torvelia.core.theme.OptioThemeColors

internal class WarehouseCardContent(
    private val tableView: PersonalTableViewState,
    private val warehouse: OperationWarehouseDto,
    private val colors: OptioThemeColors,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(cardScope: ColumnScope) {
        // Twelve dp of inner padding, and eight dp between the header and each following line.
        Column(modifier = Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Weight 1 gives the name the leftover width, so the status text keeps its natural
                // size; longer names wrap to two lines and are then ellipsized.
                Text(
                    text = warehouse.name,
                    modifier = Modifier.weight(1f),
                    color = colors.textPrimary,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                )
                // Active status uses the success color, and inactive falls back to muted text.
                Text(
                    text = if (warehouse.isActive) warehouseCardsText(OptioStringKey.WarehouseActive) else warehouseCardsText(OptioStringKey.WarehouseInactive),
                    color = if (warehouse.isActive) colors.success else colors.textMuted,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            // Name and status are already shown in the header row.
            tableView.visibleColumns
                .filterNot { it.id == "name" || it.id == "status" }
                .forEach { column ->
                    WarehouseCardLine(column.localizedTitle(), warehouse.personalValue(column.id))
                }
        }
    }
}
