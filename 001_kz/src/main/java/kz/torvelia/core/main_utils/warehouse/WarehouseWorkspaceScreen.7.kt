/*
 * Builds the warehouse workspace state from the bootstrap cache and renders the warehouse list as
 * either cards or a sortable table, depending on the available width. Cached movement documents
 * are grouped into fixed tabs by type. The search filter runs before the layout is chosen, so
 * cards and table always show the same warehouses. Both layouts take their visible columns from
 * the personal table view state.
 */
package kz.torvelia.core.main_utils.warehouse

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.Arrangement
import kz.torvelia.core.i18n.OptioStringKey
import kz.torvelia.core.main_utils.table.PersonalTableViewState
import kz.torvelia.core.operations.OperationsBootstrapCache
import kz.torvelia.core.operations.OperationWarehouseDto
import kz.torvelia.core.theme.optioColors

/**
 * Returns null when the cache is not fresh, or when warehouses, balances and recent documents are
 * all empty; otherwise the last two state arguments are always false and null.
 */
internal fun loadWarehouseWorkspaceFromCache(): WarehouseWorkspaceState? {
    val cached = OperationsBootstrapCache.currentDataIfFresh() ?: return null
    if (
        cached.profile.warehouses.isEmpty() &&
        cached.stockBalances.isEmpty() &&
        cached.recentMovementDocuments.isEmpty()
    ) {
        return null
    }
    val docs = cached.recentMovementDocuments
    return WarehouseWorkspaceState(
        cached.profile.warehouses,
        cached.stockBalances,
        mapOf(
            "GOODS_IN" to docs.filter { it.type.equals("GOODS_IN", ignoreCase = true) },
            "RETURNS" to docs.filter {
                // Both return directions land in the single RETURNS group, and type matching
                // ignores case, so "goods_in" also counts as GOODS_IN; documents of any other type
                // appear in no group.
                it.type.equals("GOODS_RETURN_IN", ignoreCase = true) ||
                    it.type.equals("GOODS_RETURN_OUT", ignoreCase = true)
            },
            "WRITE_OFF" to docs.filter { it.type.equals("WRITE_OFF", ignoreCase = true) },
            "INVENTORY" to docs.filter { it.type.equals("INVENTORY", ignoreCase = true) },
            "INITIAL_BALANCE" to docs.filter { it.type.equals("INITIAL_BALANCE", ignoreCase = true) }
        ),
        false,
        null
    )
}

/**
 * A blank query, including one of only spaces, keeps every warehouse; otherwise a case-insensitive
 * substring match on any one of the three fields is enough.
 */
@Composable
internal fun WarehousesTable(
    warehouses: List<OperationWarehouseDto>,
    query: String,
    tableView: PersonalTableViewState
) {
    // Поиск по названию, адресу и филиалу.
    val filtered = warehouses.filter { warehouse ->
        query.isBlank() ||
            warehouse.name.contains(query, ignoreCase = true) ||
            warehouse.address.contains(query, ignoreCase = true) ||
            warehouse.branchName.contains(query, ignoreCase = true)
    }

    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        // A 600 dp wide box shows cards; at 720 dp or wider the table is used.
        val useCards = maxWidth < 720.dp
        when {
            useCards -> WarehouseCards(
                warehouses = filtered,
                emptyText = warehousesTableText(OptioStringKey.WarehouseEmptyWarehouses),
                tableView = tableView
            )
            else -> {
                val columns = tableView.visibleColumns.map { column -> column.title }
                val rows = filtered.map { warehouse ->
                    tableView.visibleIds.map { columnId -> warehouse.personalValue(columnId) }
                }
                // Sort values are built with the same column order as the display rows, so each
                // rawRows entry matches its rows entry by index.
                val rawRows = filtered.map { warehouse ->
                    tableView.visibleIds.map { columnId -> warehouse.personalSortValue(columnId) }
                }
                DataTable(
                    headers = columns,
                    rows = rows,
                    sortRows = rawRows,
                    emptyText = warehousesTableText(OptioStringKey.WarehouseEmptyWarehouses)
                )
            }
        }
    }
}

@Composable
private fun WarehouseCards(
    warehouses: List<OperationWarehouseDto>,
    emptyText: String,
    tableView: PersonalTableViewState
) {
    val colors = optioColors()
    // An empty filtered list shows the empty-text message instead of an empty LazyColumn.
    if (warehouses.isEmpty()) {
        MessageBox(text = emptyText)
        return
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(10.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // Passes the LazyColumn's list scope explicitly so the helper can add items into it.
        warehouseCardsContent(warehouses, colors, tableView, this)
    }
}
