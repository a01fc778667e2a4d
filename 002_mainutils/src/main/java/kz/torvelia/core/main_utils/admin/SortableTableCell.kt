/*
 * One header cell of a console table: the column title, an arrow on the sorted column, and a click
 * that asks the caller to sort by this column. consoleColumnWeight gives header and row cells of a
 * column the same width.
 */
package kz.torvelia.core.main_utils.admin

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import kz.torvelia.core.main_utils.table.PersonalTableColumn

@Composable
internal fun RowScope.SortableTableCell(
    column: PersonalTableColumn,
    sort: ConsoleTableSort,
    onSortClick: () -> Unit,
) {
    val sorted = sort.columnId == column.id
    val arrow = when {
        !sorted -> ""
        sort.ascending -> " ↑"
        else -> " ↓"
    }
    Text(
        text = column.title + arrow,
        modifier = Modifier.weight(consoleColumnWeight(column.id)).clickable(onClick = onSortClick),
        color = if (sorted) adminAccent() else adminTextSecondary(),
        fontSize = 12.sp,
        fontWeight = FontWeight.SemiBold,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}

// Name-like columns get more room and status flags less; every other column gets one share.
internal fun consoleColumnWeight(columnId: String): Float = when (columnId) {
    "name", "company" -> 1.6f
    "active", "status" -> 0.8f
    else -> 1f
}
