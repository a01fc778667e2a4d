/*
 * Renders the warehouse workspace body and a matching count summary for the selected tab. Loading
 * and error states take precedence over any table. The Warehouses and Balances tabs show their own
 * lists, and every other tab is treated as a document type whose rows come from state.documents
 * under documentTypeKey.
 */
package kz.torvelia.core.main_utils.warehouse

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import kz.torvelia.core.i18n.OptioStringKey
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.main_utils.table.PersonalTableViewState

@Composable
internal fun WarehouseWorkspaceContent(
    state: WarehouseWorkspaceState,
    selectedTab: WarehouseTab,
    query: String,
    tableView: PersonalTableViewState,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        // Loading is checked before error, so an existing error message stays hidden while loading
        // is true.
        if (state.loading) {
            MessageBox(warehouseWorkspaceContentText(OptioStringKey.WarehouseLoading))
        } else if (state.error != null) {
            MessageBox(state.error ?: "")
        } else when (selectedTab) {
            WarehouseTab.Warehouses -> WarehousesTable(state.warehouses, query, tableView)
            WarehouseTab.Balances -> BalancesTable(state.balances, query, tableView)
            else -> DocumentsTable(
                warehouseWorkspaceContentText(selectedTab.titleKey),
                state.documents[documentTypeKey(selectedTab)].orEmpty(),
                query,
                tableView,
            )
        }
    }
}

/**
 * Uses the same tab-to-data mapping as the content, so a document tab with no entry in
 * state.documents reports a count of 0 instead of failing.
 */
internal fun warehouseSelectionSummary(
    state: WarehouseWorkspaceState,
    tab: WarehouseTab,
): String = when (tab) {
    WarehouseTab.Warehouses -> localizedUiText("{count} складов", "{count} қойма", "{count} warehouses", "{count} depo", "count" to state.warehouses.size.toString())
    WarehouseTab.Balances -> localizedUiText("{count} строк остатков", "{count} қалдық жолы", "{count} stock rows", "{count} stok satırı", "count" to state.balances.size.toString())
    else -> localizedUiText("{count} документов", "{count} құжат", "{count} documents", "{count} belge", "count" to state.documents[documentTypeKey(tab)].orEmpty().size.toString())
}
