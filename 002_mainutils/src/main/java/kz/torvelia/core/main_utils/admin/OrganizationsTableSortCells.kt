/*
 * Draws one sortable header cell per visible column. Each cell reads the shared sort state and
 * advances it for its own column id on click.
 */
package kz.torvelia.core.main_utils.admin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import kz.torvelia.core.main_utils.table.PersonalTableViewState

@Composable
internal fun RowScope.OrganizationsTableSortCells(
    tableView: PersonalTableViewState,
    sortState: MutableState<ConsoleTableSort>,
) {
    var sortValue by sortState
    tableView.visibleColumns.forEach { column ->
        val sort = sortValue
        // Remembered per column, the lambda reads sortValue only when clicked, so it always
        // advances from the current sort.
        val onSortClick = remember(column) { { sortValue = sortValue.next(column.id) } }
        SortableTableCell(column, sort, onSortClick)
    }
}
