/*
 * Lays out the desktop warehouse workspace from top to bottom: a header with title and action
 * buttons, four summary metrics computed from the workspace state, a tab strip, a search row, and
 * a bordered card holding the selected tab's content. The composable holds no state of its own. It
 * reads WarehouseWorkspaceState, the selected tab and the query, and reports every user action
 * back through the callbacks. One remembered personal table view goes to both the header button
 * and the content, so they share the same column settings.
 */
package kz.torvelia.core.main_utils.warehouse

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.i18n.OptioStringKey
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.i18n.optioString
import kz.torvelia.core.main_utils.GradientOutlinedTextField
import kz.torvelia.core.main_utils.table.PersonalTableViewButton
import kz.torvelia.core.main_utils.table.rememberPersonalTableView
import kz.torvelia.core.theme.optioColors
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kz.torvelia.core.operations.OptioOperationsApi

@Composable
internal fun DesktopWarehouseWorkspace(
    state: WarehouseWorkspaceState,
    selectedTab: WarehouseTab,
    query: String,
    canManageWarehouses: Boolean,
    onTabSelected: (WarehouseTab) -> Unit,
    onQueryChange: (String) -> Unit,
    onReload: () -> Unit,
    onImportData: (() -> Unit)?,
    onExportData: (() -> Unit)?,
    onCreateWarehouse: () -> Unit,
) {
    // Local shorthand so the keyed string lookups below stay short.
    fun text(key: OptioStringKey): String = optioString(key)

    val colors = optioColors()
    // The key embeds selectedTab.name, so each tab gets its own remembered view, and switching
    // tabs switches to that tab's column set from personalColumns.
    val tableView = rememberPersonalTableView("warehouse.${selectedTab.name}.desktop", selectedTab.personalColumns())
    // documents is a map whose values are lists, so this counts entries across all of them: lists
    // of 3 and 2 give 5, and an empty map gives 0.
    val documentCount = state.documents.values.sumOf { it.size }
    // Totals stockValueTenge over every balance row; an empty balance list yields zero.
    val stockValue = state.balances.sumOf { it.stockValueTenge }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.appBackground)
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(
                    text = text(OptioStringKey.WarehouseTitle),
                    color = colors.textPrimary,
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    text = localizedUiText(
                        "Склады, остатки и первичные документы текущего рабочего пространства",
                        "Ағымдағы жұмыс кеңістігінің қоймалары, қалдықтары және бастапқы құжаттары",
                        "Warehouses, stock, and source documents in the current workspace",
                        "Mevcut çalışma alanındaki depolar, stok ve kaynak belgeler",
                    ),
                    color = colors.textSecondary,
                    fontSize = 14.sp,
                )
            }
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                PersonalTableViewButton(state = tableView)
                // Import and Export appear only when the caller supplies a handler; passing null
                // removes the button entirely rather than disabling it.
                onImportData?.let {
                    OutlinedButton(onClick = it) { Text(warehouseUiText("Импорт")) }
                }
                onExportData?.let {
                    OutlinedButton(onClick = it) { Text(warehouseUiText("Экспорт")) }
                }
                OutlinedButton(onClick = onReload) { Text(warehouseUiText("Обновить")) }
                // Creating a warehouse is offered only when the caller grants management rights.
                if (canManageWarehouses) {
                    Button(onClick = onCreateWarehouse) { Text(warehouseUiText("Новый склад")) }
                }
            }
        }

        // Each metric takes weight 1f, so the four cards split the row into equal widths.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The value counts every warehouse, while the note counts only those with isActive
            // set: 5 warehouses with 3 active show 5 and "3 active".
            WarehouseMetric(
                label = "Склады",
                value = state.warehouses.size.toString(),
                note = localizedUiText(
                    "{count} активных",
                    "{count} белсенді",
                    "{count} active",
                    "{count} aktif",
                    "count" to state.warehouses.count { it.isActive }.toString(),
                ),
                modifier = Modifier.weight(1f),
            )
            // The value counts distinct productId values, while the note counts raw rows. One
            // product stocked in two warehouses gives 1 position and 2 stock rows.
            WarehouseMetric(
                label = "Товарные позиции",
                value = state.balances.map { item -> item.productId }.distinct().size.toString(),
                note = localizedUiText(
                    "{count} строк остатков",
                    "{count} қалдық жолы",
                    "{count} stock rows",
                    "{count} stok satırı",
                    "count" to state.balances.size.toString(),
                ),
                modifier = Modifier.weight(1f),
            )
            // Shows the total from stockValue, formatted with toMoney.
            WarehouseMetric(
                label = "Стоимость запасов",
                value = stockValue.toMoney(),
                note = warehouseUiText("по средней себестоимости"),
                modifier = Modifier.weight(1f),
            )
            // Shows documentCount, the sum of all document list sizes.
            WarehouseMetric(
                label = "Документы",
                value = documentCount.toString(),
                note = warehouseUiText("в текущей выборке"),
                modifier = Modifier.weight(1f),
            )
        }

        WarehouseTabStrip(selectedTab = selectedTab, onTabSelected = onTabSelected)

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The field is controlled: it shows the caller's query and only reports edits, so
            // typed text appears only once the caller feeds the new value back.
            GradientOutlinedTextField(
                value = query,
                onValueChange = onQueryChange,
                placeholder = text(OptioStringKey.CommonSearch),
                modifier = Modifier.weight(1f),
            )
            // Sits beside the search field, which takes all the remaining width through its
            // weight.
            Text(
                text = warehouseSelectionSummary(state, selectedTab),
                color = colors.textMuted,
                fontSize = 13.sp,
            )
        }

        // As the last child with fillMaxSize, the card takes whatever height the column has left
        // after the header, metrics, tabs and search row.
        Card(
            modifier = Modifier.fillMaxSize(),
            shape = RoundedCornerShape(8.dp),
            colors = CardDefaults.cardColors(containerColor = colors.card),
            elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
            border = BorderStroke(1.dp, colors.border),
        ) {
            // Receives the same query and tableView as the controls above, so the filtering and
            // column layout match what the header and search field show.
            WarehouseWorkspaceContent(
                state = state,
                selectedTab = selectedTab,
                query = query,
                tableView = tableView,
            )
        }
    }
}

/*
 * Builds a WarehouseWorkspaceState from eight OptioOperationsApi loaders that each return a
 * Result, so request failures arrive as values to inspect rather than as thrown exceptions.
 */
// Starts every warehouse data request concurrently, waits for each result in turn,
// and assembles the combined workspace state. Failed document requests fall back to
// empty lists; the first warehouse or balance failure message becomes the load error.
internal suspend fun loadWarehouseWorkspace(api: OptioOperationsApi): WarehouseWorkspaceState = coroutineScope {
    // Each loader starts at once in this coroutineScope; an exception thrown by a loader rather
    // than wrapped in its Result would cancel the siblings and propagate from the whole call.
    val warehousesDeferred = async { loadWarehouses(api) }
    val balancesDeferred = async { loadStockBalances(api) }
    val goodsInDeferred = async { loadGoodsIn(api) }
    val returnsInDeferred = async { loadReturnsIn(api) }
    val returnsOutDeferred = async { loadReturnsOut(api) }
    val writeOffsDeferred = async { loadWriteOffs(api) }
    val inventoryDeferred = async { loadInventory(api) }
    val initialBalancesDeferred = async { loadInitialBalances(api) }

    // Awaiting in a fixed order does not serialize the requests, so total time is that of the
    // slowest one.
    val warehousesResult = warehousesDeferred.await()
    val balancesResult = balancesDeferred.await()
    val goodsInResult = goodsInDeferred.await()
    val returnsInResult = returnsInDeferred.await()
    val returnsOutResult = returnsOutDeferred.await()
    val writeOffsResult = writeOffsDeferred.await()
    val inventoryResult = inventoryDeferred.await()
    val initialBalancesResult = initialBalancesDeferred.await()

    val documentsByType = mapOf(
        "GOODS_IN" to goodsInResult.getOrElse { emptyList() },
        "RETURNS" to returnsInResult.getOrElse { emptyList() } + returnsOutResult.getOrElse { emptyList() },
        "WRITE_OFF" to writeOffsResult.getOrElse { emptyList() },
        "INVENTORY" to inventoryResult.getOrElse { emptyList() },
        "INITIAL_BALANCE" to initialBalancesResult.getOrElse { emptyList() }
    )
    // Warehouses precede balances, so their message wins when both fail; a failure with a null
    // message shows the exception's text.
    val loadError = listOf(warehousesResult, balancesResult)
        .mapNotNull { it.exceptionOrNull()?.let { error -> error.message ?: error.toString() } }
        .firstOrNull()

    // Arguments are positional and must follow the constructor's parameter order.
    WarehouseWorkspaceState(
        warehousesResult.getOrElse { emptyList() },
        balancesResult.getOrElse { emptyList() },
        documentsByType,
        false,
        loadError
    )
}
