/*
 * Builds the header row content as a lambda over a shared sort state, so every column's cell reads
 * the current sort and writes the next one.
 */
package kz.torvelia.core.main_utils.admin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kz.torvelia.core.main_utils.table.PersonalTableViewState

// Header row of the users table: one sortable cell per visible column.
internal fun usersTableHeaderContent(
    tableView: PersonalTableViewState,
    sort: MutableState<ConsoleTableSort>,
): @Composable RowScope.() -> Unit = {
    tableView.visibleColumns.forEach { column ->
        val onSort = remember(column) {
            { sort.value = sort.value.next(column.id) }
        }
        // The remembered handler reads sort.value only when clicked, so it never acts on an
        // outdated sort.
        SortableTableCell(column, sort.value, onSort)
    }
}
