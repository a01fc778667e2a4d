/*
 * Builds the lazy-list item body that draws the warehouse at a given index as a flat, full-width
 * card with the theme's strong card color and a thin border. The card's inner content comes from
 * WarehouseCardContent, which gets the same table view state and colors.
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
import kz.torvelia.core.operations.OperationWarehouseDto
import kz.torvelia.core.theme.OptioThemeColors

fun WarehouseCardItem(
    items: List<OperationWarehouseDto>,
    colors: OptioThemeColors,
    tableView: PersonalTableViewState,
): @Composable (LazyItemScope.(Int) -> Unit) {
    return { index ->
        val warehouse = items[index]
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = colors.cardStrong),
            border = BorderStroke(1.dp, colors.border),
            shape = RoundedCornerShape(8.dp),
            elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
            content = { WarehouseCardContent(tableView, warehouse, colors).invoke(this) },
        )
    }
}
