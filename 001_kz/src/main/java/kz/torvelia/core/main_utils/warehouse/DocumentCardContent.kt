/*
 * Renders one warehouse movement document as a card: a header row with the document's identifier,
 * an optional date and a status badge, then one titled line for each other column the user's table
 * view shows. The class holds the view state, the document and the theme colours, and Content
 * reads all three on every composition. Column order and visibility come from the view state, and
 * each line's value comes from personalValue keyed by the column id.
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kz.torvelia.core.main_utils.table.PersonalTableViewState
import kz.torvelia.core.main_utils.table.localizedTitle
import kz.torvelia.core.operations.OperationMovementDocumentDto
import kz.torvelia.core.theme.OptioThemeColors

internal class DocumentCardContent(
    private val tableView: PersonalTableViewState,
    private val document: OperationMovementDocumentDto,
    private val colors: OptioThemeColors
) {
    @Composable
    fun ColumnScope.Content() {
        Column(
            modifier = Modifier.fillMaxWidth().padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Weight 1f gives the text column all the row width the badge does not use, so the
                // badge stays at the right edge.
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    Text(
                        document.number.ifBlank { document.id.take(8).uppercase() },
                        color = colors.textPrimary,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // The date appears only in the header, and only while the "date" column is
                    // visible.
                    if (tableView.isVisible("date")) {
                        Text(document.documentDate, color = colors.textMuted, fontSize = 11.sp)
                    }
                }
                WarehouseBadge(document.status)
            }
            // Number, date and status are already shown in the header row
            tableView.visibleColumns
                .filterNot { it.id == "number" || it.id == "date" || it.id == "status" }
                .forEach { column ->
                    WarehouseCardLine(column.localizedTitle(), document.personalValue(column.id))
                }
        }
    }
}
