/*
 * Renders the mobile warehouse workspace and narrows its data with per-tab scope and status
 * filters before handing it to the tab content. Filter options are derived from the current state.
 * Selected scopes and statuses are held in composition state that resets whenever the tab changes.
 * A filtered copy of the workspace state replaces only the collection the selected tab shows. The
 * search query is not applied here and is passed to the content alongside the filtered state.
 * Selections change in two ways: the filter sheet replaces them through onApply, and the active
 * filter row removes single values through onClear.
 */
package kz.torvelia.core.main_utils.warehouse

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.i18n.OptioStringKey
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.main_utils.GradientOutlinedTextField
import kz.torvelia.core.main_utils.components.RegistryFilterGroup
import kz.torvelia.core.main_utils.components.RegistryFilterOption
import kz.torvelia.core.main_utils.components.RegistryActiveFilters
import kz.torvelia.core.main_utils.components.RegistryMultiFilterSheet
import kz.torvelia.core.main_utils.components.registryFilterCount
import kz.torvelia.core.main_utils.table.PersonalTableViewButton
import kz.torvelia.core.main_utils.table.rememberPersonalTableView
import kz.torvelia.core.theme.optioColors

// Mobile layout of the warehouse workspace: header with actions, pulse, tab strip,
// search with scope/status filters and the content of the selected tab.
@Composable
internal fun MobileWarehouseWorkspace(
    state: WarehouseWorkspaceState,
    selectedTab: WarehouseTab,
    query: String,
    canManageWarehouses: Boolean,
    onTabSelected: (WarehouseTab) -> Unit,
    onQueryChange: (String) -> Unit,
    onReload: () -> Unit,
    onDataTransfer: (() -> Unit)?,
    onCreateWarehouse: () -> Unit,
) {
    val colors = optioColors()
    // Table view preferences are keyed per tab with a ".mobile" suffix, so each tab keeps its own
    // column layout, built from personalColumns for that tab.
    val tableView = rememberPersonalTableView("warehouse.${selectedTab.name}.mobile", personalColumns(selectedTab))
    // These states are keyed on selectedTab, so switching tabs recreates them. That clears scope
    // and status selections and closes the sheet, which keeps one tab's values from being applied
    // to another tab's rows.
    val selectedScopes = remember(selectedTab) { mutableStateOf<Set<String>>(emptySet()) }
    val selectedStatuses = remember(selectedTab) { mutableStateOf<Set<String>>(emptySet()) }
    val filtersExpanded = remember(selectedTab) { mutableStateOf(false) }
    // Options are rebuilt when state or tab changes. Scope options are distinct, non-blank names
    // sorted ascending, with the name used as both value and label. For example, branch names
    // ["B", "", "A", "B"] give options A and B, and the filters below compare rows against these
    // same raw names.
    val filterGroups = remember(state, selectedTab) {
        when (selectedTab) {
            // Warehouse statuses use the fixed keys active and inactive, which the filter below
            // matches against isActive.
            WarehouseTab.Warehouses -> listOf(
                RegistryFilterGroup(
                    "scope",
                    "Филиал",
                    "Все филиалы",
                    state.warehouses.map { it.branchName }.filter { it.isNotBlank() }.distinct().sorted().map { RegistryFilterOption(it, it) },
                ),
                RegistryFilterGroup(
                    "status",
                    "Статус",
                    "Все статусы",
                    listOf(
                        RegistryFilterOption("active", "Активные"),
                        RegistryFilterOption("inactive", "Неактивные"),
                    ),
                ),
            )

            // The balance status keys available, low and out must match the string checks in
            // filteredState, or selecting them would hide every row.
            WarehouseTab.Balances -> listOf(
                RegistryFilterGroup(
                    "scope",
                    "Склад",
                    "Все склады",
                    state.balances.map { it.warehouseName }.filter { it.isNotBlank() }.distinct().sorted().map { RegistryFilterOption(it, it) },
                ),
                RegistryFilterGroup(
                    "status",
                    "Остаток",
                    "Любой остаток",
                    listOf(
                        RegistryFilterOption("available", "В наличии"),
                        RegistryFilterOption("low", "Низкий остаток"),
                        RegistryFilterOption("out", "Нет остатка"),
                    ),
                ),
            )

            else -> {
                // Document tabs read the list stored under the tab's documentTypeKey. A missing
                // key yields an empty list and therefore groups with no options.
                val documents = state.documents[selectedTab.documentTypeKey()].orEmpty()
                listOf(
                    RegistryFilterGroup(
                        "scope",
                        "Склад",
                        "Все склады",
                        documents.map { it.warehouseName }.filter { it.isNotBlank() }.distinct().sorted().map { RegistryFilterOption(it, it) },
                    ),
                    RegistryFilterGroup(
                        "status",
                        "Статус",
                        "Все статусы",
                        documents.map { it.status }.filter { it.isNotBlank() }.distinct().sorted().map { RegistryFilterOption(it, it) },
                    ),
                )
            }
        }
    }
    // Reading .value during composition subscribes to selection changes, so filteredState, the
    // counter and the chips recompute after each apply or clear.
    val scopes = selectedScopes.value
    val statuses = selectedStatuses.value
    // The keys "scope" and "status" must match those in filterGroups and those read back in
    // onApply and onClear.
    val selectedFilters = mapOf("scope" to scopes, "status" to statuses)
    // Only the selected tab's collection is replaced in the copy. For document tabs, map plus
    // overwrites just the entry for the tab's key and leaves other document types unfiltered. The
    // header counts and the pulse are given the unfiltered state instead.
    val filteredState = remember(state, selectedTab, scopes, statuses) {
        when (selectedTab) {
            WarehouseTab.Warehouses -> state.copy(
                warehouses = state.warehouses
                    .filter { scopes.isEmpty() || it.branchName in scopes }
                    .filter {
                        // An empty set means no status filter. Selecting both active and inactive
                        // keeps every row, the same as selecting neither.
                        statuses.isEmpty() ||
                            (it.isActive && "active" in statuses) ||
                            (!it.isActive && "inactive" in statuses)
                    },
            )

            WarehouseTab.Balances -> state.copy(
                balances = state.balances
                    .filter { scopes.isEmpty() || it.warehouseName in scopes }
                    .filter {
                        // Buckets are exclusive and selected ones are ORed. With availableQuantity
                        // 5 and lowStock false a row counts as available; with 5 and lowStock true
                        // it counts as low; with 0 or less it counts as out, whatever lowStock
                        // says.
                        val available = it.availableQuantity > 0
                        statuses.isEmpty() ||
                            (available && !it.lowStock && "available" in statuses) ||
                            (available && it.lowStock && "low" in statuses) ||
                            (it.availableQuantity <= 0 && "out" in statuses)
                    },
            )

            else -> state.copy(
                documents = state.documents + (
                    selectedTab.documentTypeKey() to state.documents[selectedTab.documentTypeKey()].orEmpty()
                        .filter { scopes.isEmpty() || it.warehouseName in scopes }
                        .filter { statuses.isEmpty() || it.status in statuses }
                    ),
            )
        }
    }
    // The outer column fills the screen, and the weighted content at the bottom takes whatever
    // height the header rows leave.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.appBackground)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1f lets the title block shrink to the width left after the action buttons,
            // which keep their natural size.
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(
                    text = OptioStringKey.WarehouseTitle.mobileWarehouseText(),
                    color = colors.textPrimary,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold,
                )
                // Totals come from state.warehouses before filtering, so they stay the same when
                // filters change.
                Text(
                    text = localizedUiText(
                        "Складов: {total} · активных: {active}",
                        "Қоймалар: {total} · белсенді: {active}",
                        "Warehouses: {total} · active: {active}",
                        "Depolar: {total} · etkin: {active}",
                        "total" to state.warehouses.size.toString(),
                        "active" to state.warehouses.count { it.isActive }.toString(),
                    ),
                    color = colors.textSecondary,
                    fontSize = 12.sp,
                )
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                PersonalTableViewButton(tableView, compact = true)
                // The import button appears only when a data transfer callback is supplied; null
                // hides it entirely.
                onDataTransfer?.let {
                    OutlinedButton(
                        onClick = it,
                        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 10.dp),
                    ) {
                        Text("Импорт", fontSize = 11.sp)
                    }
                }
                OutlinedButton(
                    onClick = onReload,
                    contentPadding = PaddingValues(horizontal = 14.dp, vertical = 10.dp),
                ) {
                    Text("Обновить", fontSize = 12.sp)
                }
                // Creating a warehouse is offered only to users allowed to manage warehouses; the
                // reload button is always shown.
                if (canManageWarehouses) {
                    Button(
                        onClick = onCreateWarehouse,
                        contentPadding = PaddingValues(horizontal = 15.dp, vertical = 10.dp),
                    ) {
                        Text("Склад", fontSize = 12.sp)
                    }
                }
            }
        }
        WarehouseMobilePulse(state = state)
        WarehouseTabStrip(selectedTab = selectedTab, onTabSelected = onTabSelected)
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            GradientOutlinedTextField(
                value = query,
                onValueChange = onQueryChange,
                label = OptioStringKey.CommonSearch.mobileWarehouseText(),
                modifier = Modifier.weight(1f),
            )
            // Opens the filter sheet. The button label carries the selection count only when
            // registryFilterCount reports more than zero, otherwise it shows just the letter.
            OutlinedButton(
                onClick = { filtersExpanded.value = true },
                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 11.dp),
            ) {
                val count = registryFilterCount(selectedFilters)
                Text(if (count > 0) localizedUiText("Ф {count}", "С {count}", "F {count}", "F {count}", "count" to count.toString()) else localizedUiText("Ф", "С", "F", "F"), fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }
        }
        // The chip row appears only while some filter is selected. onClear removes one value from
        // its group's set, and any other group key is ignored.
        if (registryFilterCount(selectedFilters) > 0) {
            RegistryActiveFilters(
                groups = filterGroups,
                selectedByGroup = selectedFilters,
                onClear = { groupKey, value ->
                    when (groupKey) {
                        "scope" -> selectedScopes.value = selectedScopes.value - value
                        "status" -> selectedStatuses.value = selectedStatuses.value - value
                    }
                },
            )
        }
        // Content receives the filtered state together with the raw query and the per-tab table
        // view.
        WarehouseWorkspaceContent(
            state = filteredState,
            selectedTab = selectedTab,
            query = query,
            tableView = tableView,
            modifier = Modifier.weight(1f),
        )
    }
    // The sheet is composed after the column rather than inside it, so it is not part of the
    // vertical layout. onApply replaces both sets wholesale, and a group missing from the result
    // becomes empty. onClose only hides the sheet.
    if (filtersExpanded.value) {
        RegistryMultiFilterSheet(
            title = "Фильтры склада",
            subtitle = selectedTab.titleKey.mobileWarehouseText(),
            groups = filterGroups,
            selectedByGroup = selectedFilters,
            onApply = { filters ->
                selectedScopes.value = filters["scope"].orEmpty()
                selectedStatuses.value = filters["status"].orEmpty()
            },
            onClose = { filtersExpanded.value = false },
        )
    }
}
