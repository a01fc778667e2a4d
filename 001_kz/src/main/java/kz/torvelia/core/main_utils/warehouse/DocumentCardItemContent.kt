/*
 * Renders one document from a list as a full-width bordered card, in the shape of an index-based
 * composable lambda with a LazyItemScope receiver. The index picks the document. The card frame is
 * styled here from the theme colors, and its inner content is delegated to DocumentCardContent,
 * built with the same table view, document and colors.
 */
package kz.torvelia.core.main_utils.warehouse

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import kz.torvelia.core.main_utils.table.PersonalTableViewState
import kz.torvelia.core.operations.OperationMovementDocumentDto
import kz.torvelia.core.theme.OptioThemeColors

class DocumentCardItemContent(
    private val items: List<OperationMovementDocumentDto>,
    private val colors: OptioThemeColors,
    private val tableView: PersonalTableViewState,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within items, otherwise the list lookup throws.
        val document = items[index]
        // Elevation is zero, so the one-dp border alone outlines the card.
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = colors.card),
            border = BorderStroke(1.dp, colors.border),
            shape = RoundedCornerShape(8.dp),
            elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
            content = {
                DocumentCardContent(
                    tableView = tableView,
                    document = document,
                    colors = colors,
                ).run { Content() }
            },
        )
    }
}
