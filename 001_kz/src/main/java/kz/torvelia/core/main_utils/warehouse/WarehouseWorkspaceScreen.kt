/*
 * Turns warehouse, stock-balance and movement-document records into the cells and sort keys of a
 * configurable table. personalColumns lists the column ids and headers for each WarehouseTab. For
 * each row, personalValue maps one of those ids to display text, and personalSortValue maps the
 * same id to its ordering key. The id constants tie the three together: an id with no branch in
 * personalValue shows "-". Blank fields fall back to "-" or to an id prefix.
 */
package kz.torvelia.core.main_utils.warehouse

import androidx.compose.runtime.collectAsState
import kz.torvelia.core.formatPlatformDateTime
import kz.torvelia.core.main_utils.table.PersonalTableColumn
import kz.torvelia.core.operations.OperationMovementDocumentDto
import kz.torvelia.core.operations.OperationStockBalanceDto
import kz.torvelia.core.operations.OperationWarehouseDto
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import kz.torvelia.core.getPlatform
import kz.torvelia.core.operations.OptioOperationsApi
import kz.torvelia.core.operations.WorkspaceRefreshSignal
import kz.torvelia.core.theme.optioColors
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
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Box
import kz.torvelia.core.main_utils.table.PersonalTableViewState
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.lazy.LazyColumn
import kz.torvelia.core.operations.OperationsBootstrapCache
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import kotlin.math.abs
import java.util.Locale
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import kz.torvelia.core.main_utils.AdaptiveFormContainer
import kz.torvelia.core.operations.OperationUpsertWarehouseRequest
import androidx.compose.runtime.MutableState
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kz.torvelia.core.i18n.OptioStrings
import kz.torvelia.core.theme.OptioThemeColors

/**
 * Column ids for the Warehouses tab. personalColumns hands these strings out, and the
 * personalValue and personalSortValue branches match on them.
 */
private const val WH_CODE = "code"

private const val WH_NAME = "name"

private const val WH_TYPE = "type"

private const val WH_BRANCH = "branch"

private const val WH_ADDRESS = "address"

private const val WH_STATUS = "status"

private const val WH_ID = "id"

private const val WH_CREATED_AT = "created_at"

/**
 * "warehouse" and "amount" repeat document ids. This does no harm because each DTO type has its
 * own personalValue dispatch.
 */
private const val BAL_WAREHOUSE = "warehouse"

private const val BAL_SKU = "sku"

private const val BAL_PRODUCT = "product"

private const val BAL_AVAILABLE = "available"

private const val BAL_PRICE = "price"

private const val BAL_AMOUNT = "amount"

private const val BAL_BARCODE = "barcode"

private const val BAL_UNIT = "unit"

private const val BAL_QUANTITY = "quantity"

private const val BAL_RESERVED = "reserved"

private const val BAL_MIN = "min"

private const val BAL_MAX = "max"

private const val BAL_PURCHASE_PRICE = "purchase_price"

private const val BAL_MARGIN = "margin"

private const val BAL_UPDATED_AT = "updated_at"

private const val BAL_LOW_STOCK = "low_stock"

/**
 * "status", "id", "created_at" and "type" reuse the warehouse strings, which is safe for the same
 * reason.
 */
private const val DOC_DATE = "date"

private const val DOC_NUMBER = "number"

private const val DOC_WAREHOUSE = "warehouse"

private const val DOC_COUNTERPARTY = "counterparty"

private const val DOC_LINES = "lines"

private const val DOC_AMOUNT = "amount"

private const val DOC_STATUS = "status"

private const val DOC_ID = "id"

private const val DOC_DESTINATION = "destination"

private const val DOC_COMMENT = "comment"

private const val DOC_CREATED_AT = "created_at"

private const val DOC_TYPE = "type"

/**
 * Any tab other than Warehouses and Balances takes the else branch and gets the movement-document
 * columns. Only the first column in each list passes true as its third argument. Columns marked
 * defaultVisible = false are the optional extras.
 */
internal fun WarehouseTab.personalColumns(): List<PersonalTableColumn> = when (this) {
    WarehouseTab.Warehouses -> listOf(
        PersonalTableColumn(WH_NAME, "Название", true),
        PersonalTableColumn(WH_CODE, "Код"),
        PersonalTableColumn(WH_TYPE, "Тип"),
        PersonalTableColumn(WH_BRANCH, "Ответственный/филиал"),
        PersonalTableColumn(WH_ADDRESS, "Адрес"),
        PersonalTableColumn(WH_STATUS, "Статус"),
        PersonalTableColumn(WH_ID, "ID", defaultVisible = false),
        PersonalTableColumn(WH_CREATED_AT, "Дата создания", defaultVisible = false),
    )
    WarehouseTab.Balances -> listOf(
        PersonalTableColumn(BAL_PRODUCT, "Товар", true),
        PersonalTableColumn(BAL_WAREHOUSE, "Склад"),
        PersonalTableColumn(BAL_SKU, "SKU"),
        PersonalTableColumn(BAL_AVAILABLE, "Доступно"),
        PersonalTableColumn(BAL_PRICE, "Цена"),
        PersonalTableColumn(BAL_AMOUNT, "Стоимость"),
        PersonalTableColumn(BAL_BARCODE, "Штрихкод", defaultVisible = false),
        PersonalTableColumn(BAL_UNIT, "Единица", defaultVisible = false),
        PersonalTableColumn(BAL_QUANTITY, "Общий остаток", defaultVisible = false),
        PersonalTableColumn(BAL_RESERVED, "Резерв", defaultVisible = false),
        PersonalTableColumn(BAL_MIN, "Минимум", defaultVisible = false),
        PersonalTableColumn(BAL_MAX, "Максимум", defaultVisible = false),
        PersonalTableColumn(BAL_PURCHASE_PRICE, "Закупочная цена", defaultVisible = false),
        PersonalTableColumn(BAL_MARGIN, "Маржа", defaultVisible = false),
        PersonalTableColumn(BAL_LOW_STOCK, "Низкий остаток", defaultVisible = false),
        PersonalTableColumn(BAL_UPDATED_AT, "Дата обновления", defaultVisible = false),
    )
    else -> listOf(
        PersonalTableColumn(DOC_NUMBER, "Номер", true),
        PersonalTableColumn(DOC_DATE, "Дата"),
        PersonalTableColumn(DOC_WAREHOUSE, "Склад"),
        PersonalTableColumn(DOC_COUNTERPARTY, "Контрагент"),
        PersonalTableColumn(DOC_LINES, "Позиций"),
        PersonalTableColumn(DOC_AMOUNT, "Сумма"),
        PersonalTableColumn(DOC_STATUS, "Статус"),
        PersonalTableColumn(DOC_ID, "ID", defaultVisible = false),
        PersonalTableColumn(DOC_TYPE, "Тип", defaultVisible = false),
        PersonalTableColumn(DOC_DESTINATION, "Склад назначения", defaultVisible = false),
        PersonalTableColumn(DOC_COMMENT, "Комментарий", defaultVisible = false),
        PersonalTableColumn(DOC_CREATED_AT, "Дата создания", defaultVisible = false),
    )
}

/**
 * Code is not stored but derived: it is the first eight characters of the id, uppercased, so an id
 * starting "3fa85f64-" shows as "3FA85F64". The full id appears in the ID column.
 */
internal fun OperationWarehouseDto.personalValue(id: String): String = when (id) {
    WH_CODE -> this.id.take(8).uppercase()
    WH_NAME -> name
    WH_TYPE -> if (isDefault) "Основной" else "Склад"
    WH_BRANCH -> branchName.ifBlank { "-" }
    WH_ADDRESS -> address.ifBlank { "-" }
    WH_STATUS -> if (isActive) "Активный" else "Неактивный"
    WH_ID -> this.id
    WH_CREATED_AT -> createdAt.warehouseDateTime()
    else -> "-"
}

/**
 * Quantity columns append the unit after a space, and margin gets a trailing "%". A blank SKU
 * falls back to an eight-character uppercase productId prefix.
 */
internal fun OperationStockBalanceDto.personalValue(id: String): String = when (id) {
    BAL_PRODUCT -> productName
    BAL_WAREHOUSE -> warehouseName.ifBlank { "-" }
    BAL_SKU -> sku.ifBlank { productId.take(8).uppercase() }
    BAL_BARCODE -> barcode.ifBlank { "-" }
    BAL_UNIT -> unit
    BAL_QUANTITY -> "${quantity.toCleanString()} $unit"
    BAL_RESERVED -> "${reservedQuantity.toCleanString()} $unit"
    BAL_AVAILABLE -> "${availableQuantity.toCleanString()} $unit"
    BAL_MIN -> minStock.toCleanString()
    BAL_MAX -> maxStock.toCleanString()
    BAL_PURCHASE_PRICE -> purchasePriceTenge.toMoney()
    BAL_PRICE -> salePriceTenge.toMoney()
    BAL_AMOUNT -> stockValueTenge.toMoney()
    BAL_MARGIN -> "${grossMarginPercent.toCleanString()}%"
    BAL_LOW_STOCK -> if (lowStock) "Да" else "Нет"
    BAL_UPDATED_AT -> updatedAt.warehouseDateTime()
    else -> "-"
}

/**
 * A blank number falls back to an id prefix, as the warehouse code does. The line count is
 * items.size, not a stored field.
 */
internal fun OperationMovementDocumentDto.personalValue(id: String): String = when (id) {
    DOC_NUMBER -> number.ifBlank { this.id.take(8).uppercase() }
    DOC_DATE -> documentDate
    DOC_WAREHOUSE -> warehouseName.ifBlank { "-" }
    DOC_COUNTERPARTY -> counterpartyName.ifBlank { "-" }
    DOC_LINES -> items.size.toString()
    DOC_AMOUNT -> amountTenge.toMoney()
    DOC_STATUS -> status
    DOC_ID -> this.id
    DOC_TYPE -> type
    DOC_DESTINATION -> destinationWarehouseName.ifBlank { "-" }
    DOC_COMMENT -> comment.ifBlank { "-" }
    DOC_CREATED_AT -> createdAt.warehouseDateTime()
    else -> "-"
}

/**
 * Only created_at is keyed from the raw timestamp. Every other column, code included, sorts by its
 * display text.
 */
internal fun OperationWarehouseDto.personalSortValue(id: String): String =
    if (id == WH_CREATED_AT) createdAt.tableSortKey() else personalValue(id).sortableTableValue()

/**
 * Numeric and time columns are keyed from raw values, because the display strings carry units, "%"
 * or money text. Compared as plain text, "10 шт" would come before "9 шт". Low stock becomes "1"
 * or "0" so that flagged rows group together.
 */
internal fun OperationStockBalanceDto.personalSortValue(id: String): String = when (id) {
    BAL_QUANTITY -> quantity.tableSortKey()
    BAL_RESERVED -> reservedQuantity.tableSortKey()
    BAL_AVAILABLE -> availableQuantity.tableSortKey()
    BAL_MIN -> minStock.tableSortKey()
    BAL_MAX -> maxStock.tableSortKey()
    BAL_PURCHASE_PRICE -> purchasePriceTenge.tableSortKey()
    BAL_PRICE -> salePriceTenge.tableSortKey()
    BAL_AMOUNT -> stockValueTenge.tableSortKey()
    BAL_MARGIN -> grossMarginPercent.tableSortKey()
    BAL_LOW_STOCK -> if (lowStock) "1" else "0"
    BAL_UPDATED_AT -> updatedAt.tableSortKey()
    else -> personalValue(id).sortableTableValue()
}

/**
 * Lines, amount and creation time sort by raw value. The date column sorts by the documentDate
 * string, so its order follows that string's form.
 */
internal fun OperationMovementDocumentDto.personalSortValue(id: String): String = when (id) {
    DOC_LINES -> items.size.tableSortKey()
    DOC_AMOUNT -> amountTenge.tableSortKey()
    DOC_CREATED_AT -> createdAt.tableSortKey()
    else -> personalValue(id).sortableTableValue()
}

// Non-positive timestamps mean "not set".
private fun Long.warehouseDateTime(): String = if (this > 0L) formatPlatformDateTime(this) ?: "-" else "-"

/*
 * Holds the warehouse workspace's state and passes it to a desktop or a mobile layout: the
 * selected tab, the search query, the loaded workspace and the create-dialog flag. The workspace
 * is filled once on entry. Reload and creation callbacks hand the same state holder to
 * reloadWarehouseWorkspace and onWarehouseCreated, which write results back into it.
 */
@Composable
fun WarehouseWorkspaceScreen(
    canManageWarehouses: Boolean = false,
    onImportData: (() -> Unit)? = null,
    onExportData: (() -> Unit)? = null,
) {
    optioColors()
    val api = remember { OptioOperationsApi() }
    val scope = rememberCoroutineScope()
    val selectedTab = remember { mutableStateOf(WarehouseTab.Warehouses) }
    val query = remember { mutableStateOf("") }
    val workspaceState = remember { mutableStateOf(WarehouseWorkspaceState()) }
    val showCreateWarehouse = remember { mutableStateOf(false) }

    // Cached workspace first, loaded from the API otherwise.
    LaunchedEffect(WorkspaceRefreshSignal.events.collectAsState().value) {
        // Runs at start and again on each workspace refresh signal, after which the cache is
        // fresh. The API is queried only when the cache returns null.
        workspaceState.value = loadWarehouseWorkspaceFromCache() ?: loadWarehouseWorkspace(api)
    }

    // Resets the dialog flag when permission is lost, so the dialog does not reopen by itself if
    // permission later returns.
    LaunchedEffect(canManageWarehouses) {
        if (!canManageWarehouses) {
            showCreateWarehouse.value = false
        }
    }

    val selectTab = remember(selectedTab, query) {
        { tab: WarehouseTab ->
            selectedTab.value = tab
            // Switching tabs clears the search, so text typed on one tab never filters another.
            query.value = ""
        }
    }

    val reload = remember(scope, api, workspaceState) {
        {
            reloadWarehouseWorkspace(scope, api, workspaceState)
        }
    }
    val openCreateWarehouse = remember(showCreateWarehouse) { { showCreateWarehouse.value = true } }

    val state = workspaceState.value
    val tab = selectedTab.value
    val value = query.value
    // Evaluated once. Any platform name containing "desktop", in any case, selects the desktop
    // layout.
    val isDesktop = remember {
        getPlatform().name.lowercase().contains("desktop")
    }

    if (isDesktop) {
        DesktopWarehouseWorkspace(
            state,
            tab,
            value,
            canManageWarehouses,
            selectTab,
            remember(query) { { text: String -> query.value = text } },
            reload,
            onImportData,
            onExportData,
            openCreateWarehouse
        )
    } else {
        // The mobile layout takes a single data action: import when given, otherwise export.
        MobileWarehouseWorkspace(
            state,
            tab,
            value,
            canManageWarehouses,
            selectTab,
            remember(query) { { text: String -> query.value = text } },
            reload,
            onImportData ?: onExportData,
            openCreateWarehouse
        )
    }

    // Checking permission here as well hides the dialog in the same frame it is revoked, before
    // the effect above clears the flag.
    if (showCreateWarehouse.value && canManageWarehouses) {
        WarehouseCreationDialog(
            remember(showCreateWarehouse) { { showCreateWarehouse.value = false } },
            remember(scope, api, workspaceState) {
                { createdWarehouse: OperationWarehouseDto ->
                    onWarehouseCreated(
                        scope,
                        showCreateWarehouse,
                        api,
                        workspaceState,
                        createdWarehouse
                    )
                }
            }
        )
    }
}

/*
 * Renders the mobile warehouse workspace and narrows its data with per-tab scope and status
 * filters before handing it to the tab content. Filter options are derived from the current state.
 * Selected scopes and statuses are held in composition state that resets whenever the tab changes.
 * A filtered copy of the workspace state replaces only the collection the selected tab shows. The
 * search query is not applied here and is passed to the content alongside the filtered state.
 * Selections change in two ways: the filter sheet replaces them through onApply, and the active
 * filter row removes single values through onClear.
 */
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
    val tableView = rememberPersonalTableView("warehouse.${selectedTab.name}.mobile", selectedTab.personalColumns())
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
                placeholder = OptioStringKey.CommonSearch.mobileWarehouseText(),
                modifier = Modifier.weight(1f),
            )
            // Opens the filter sheet. The button label carries the selection count only when
            // registryFilterCount reports more than zero, otherwise it shows just the letter.
            OutlinedButton(
                onClick = { filtersExpanded.value = true },
                contentPadding = PaddingValues(horizontal = 12.dp, vertical = 11.dp),
            ) {
                val count = selectedFilters.registryFilterCount()
                Text(if (count > 0) localizedUiText("Ф {count}", "С {count}", "F {count}", "F {count}", "count" to count.toString()) else localizedUiText("Ф", "С", "F", "F"), fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }
        }
        // The chip row appears only while some filter is selected. onClear removes one value from
        // its group's set, and any other group key is ignored.
        if (selectedFilters.registryFilterCount() > 0) {
            RegistryActiveFilters(
                groups = filterGroups,
                selected = selectedFilters,
                onRemove = { groupKey, value ->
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
            selected = selectedFilters,
            onApply = { filters ->
                selectedScopes.value = filters["scope"].orEmpty()
                selectedStatuses.value = filters["status"].orEmpty()
            },
            onDismiss = { filtersExpanded.value = false },
        )
    }
}

/*
 * Renders a compact warehouse summary as a row of two equal-width metric cards built from the
 * workspace state. The pulse composable derives totals from the balances and documents and passes
 * each card a label, a value and a note. The card lays these out using theme colors from
 * optioColors.
 */
/**
 * A card with a small caption, a large one-line value and a one-line note. Label and note pass
 * through warehouseUiText here, but value is shown exactly as given, so callers must format
 * numbers themselves.
 */
@Composable
internal fun WarehouseMetric(
    label: String,
    value: String,
    note: String,
    modifier: Modifier = Modifier,
) {
    val c = optioColors()
    Card(
        modifier = modifier,
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(containerColor = c.card),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
        border = BorderStroke(1.dp, c.border),
    ) {
        Column(
            Modifier
                .fillMaxWidth()
                .padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(5.dp),
        ) {
            Text(
                warehouseUiText(label),
                color = c.textSecondary,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
            )
            // One line with an ellipsis keeps a long value, such as a money string, from wrapping
            // and growing the card.
            Text(
                value,
                color = c.textPrimary,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                warehouseUiText(note),
                color = c.textMuted,
                fontSize = 11.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

@Composable
internal fun WarehouseMobilePulse(state: WarehouseWorkspaceState) {
    optioColors()
    // Total stock value is the sum of stockValueTenge over all balances. With no balances it is
    // zero.
    val stockValue = state.balances.sumOf { it.stockValueTenge }
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Both cards use weight(1f), so they split the row width evenly after the 8.dp gap. The
        // note puts the number of balance rows into the {count} placeholder of the variant that
        // localizedUiText picks.
        WarehouseMetric(
            label = "Запасы",
            value = stockValue.toMoney(),
            note = localizedUiText(
                "{count} позиций",
                "{count} позиция",
                "{count} items",
                "{count} kalem",
                "count" to state.balances.size.toString(),
            ),
            modifier = Modifier.weight(1f),
        )
        // The value counts every document across all lists in the documents map, so lists of 3 and
        // 2 give 5. The note shows an updating message while state.loading is true.
        WarehouseMetric(
            label = "Документы",
            value = state.documents.values.sumOf { it.size }.toString(),
            note = warehouseUiText(if (state.loading) "Обновление…" else "Данные актуальны"),
            modifier = Modifier.weight(1f),
        )
    }
}

/*
 * Draws a stateless tab selector: the caller owns the selected tab and receives clicks through a
 * callback, and the strip only shows whatever selection it is handed.
 */
// The tab strip: a horizontally scrolling row of selectable cards,
// one per warehouse tab, whose titles are looked up from their keys.
@Composable
internal fun WarehouseTabStrip(
    selectedTab: WarehouseTab,
    onTabSelected: (WarehouseTab) -> Unit,
) {
    // Theme colors are read once and drive three selected-versus-unselected choices: card fill,
    // border and label color.
    val colors = optioColors()
    // The row fills the width and scrolls sideways once the cards overflow, and its scroll offset
    // is remembered across recompositions.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Every enum entry gets a card in declaration order, so a new constant appears here
        // automatically, and exactly one card is highlighted.
        WarehouseTab.entries.forEach { tab ->
            val selected = selectedTab == tab
            // Clicking reports the tab even if it is already selected; the highlight moves only
            // when the caller passes the new tab back.
            Card(
                modifier = Modifier.clickable { onTabSelected(tab) },
                shape = RoundedCornerShape(8.dp),
                colors = CardDefaults.cardColors(
                    containerColor = if (selected) colors.cardStrong else colors.card,
                ),
                elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
                border = BorderStroke(1.dp, if (selected) colors.accent else colors.border),
            ) {
                // A single line keeps every card the same height.
                Text(
                    text = warehouseTabStripText(tab.titleKey),
                    modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
                    color = if (selected) colors.accent else colors.textSecondary,
                    fontSize = 13.sp,
                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
                    maxLines = 1,
                )
            }
        }
    }
}

/*
 * Renders the warehouse workspace body and a matching count summary for the selected tab. Loading
 * and error states take precedence over any table. The Warehouses and Balances tabs show their own
 * lists, and every other tab is treated as a document type whose rows come from state.documents
 * under documentTypeKey.
 */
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
                state.documents[selectedTab.documentTypeKey()].orEmpty(),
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
    else -> localizedUiText("{count} документов", "{count} құжат", "{count} documents", "{count} belge", "count" to state.documents[tab.documentTypeKey()].orEmpty().size.toString())
}

/*
 * Builds the warehouse workspace state from the bootstrap cache and renders the warehouse list as
 * either cards or a sortable table, depending on the available width. Cached movement documents
 * are grouped into fixed tabs by type. The search filter runs before the layout is chosen, so
 * cards and table always show the same warehouses. Both layouts take their visible columns from
 * the personal table view state.
 */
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
        warehouseCardItems(warehouses, colors, tableView)
    }
}

/*
 * Two small composables draw warehouse labels in theme colours from optioColors: a rounded badge
 * and a label-over-value line. Both pass the label through warehouseUiText, while the value in the
 * card line is shown as given.
 */
/**
 * The 999.dp corner radius is more than half the badge's height, so the ends come out fully
 * rounded as a pill whatever the text length.
 */
@Composable
internal fun WarehouseBadge(label: String) {
    val colors = optioColors()
    Box(
        modifier = Modifier
            .background(colors.card, RoundedCornerShape(999.dp))
            .padding(horizontal = 10.dp, vertical = 5.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Text(
            text = warehouseUiText(label),
            color = colors.textSecondary,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

/**
 * The label sits above the value with a 2.dp gap, in muted colour at a smaller size.
 */
@Composable
internal fun WarehouseCardLine(label: String, value: String) {
    val colors = optioColors()
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.spacedBy(2.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = warehouseUiText(label),
            color = colors.textMuted,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
        )
        // Unlike the label, the value skips warehouseUiText and appears exactly as passed in.
        Text(
            text = value,
            color = colors.textPrimary,
            fontSize = 13.sp,
        )
    }
}

/*
 * Shows warehouse stock balances and movement documents either as cards or as a data table,
 * depending on the width available. Each composable first filters its list with a case-insensitive
 * query. It then measures the width with BoxWithConstraints and passes the filtered rows, shaped
 * by the personal table view's visible columns, to the card or table renderer.
 */
// Narrow widths render cards; wider ones render a sortable data table.
@Composable
internal fun BalancesTable(balances: List<OperationStockBalanceDto>, query: String, tableView: PersonalTableViewState) {
    // A blank query keeps every balance; otherwise a case-insensitive substring match on product
    // name, warehouse name or SKU keeps it, so "abc" matches "ABC-1".
    val filtered = balances.filter {
        query.isBlank() || it.productName.contains(query, true) || it.warehouseName.contains(query, true) || it.sku.contains(query, true)
    }
    BoxWithConstraints(Modifier.fillMaxSize()) {
        val compact = maxWidth < 720.dp
        // In the table branch, each row holds display values and separate sort values, both in
        // visibleIds order, so they line up with the visible column titles.
        if (compact) BalanceCards(filtered, balancesTableText(OptioStringKey.WarehouseEmptyBalances), tableView)
        else DataTable(tableView.visibleColumns.map { it.title }, filtered.map { balance -> tableView.visibleIds.map { balance.personalValue(it) } }, filtered.map { balance -> tableView.visibleIds.map { balance.personalSortValue(it) } }, balancesTableText(OptioStringKey.WarehouseEmptyBalances))
    }
}

@Composable
internal fun DocumentsTable(title: String, documents: List<OperationMovementDocumentDto>, query: String, tableView: PersonalTableViewState) {
    // Documents match on number, warehouse name or counterparty name.
    val filtered = documents.filter {
        query.isBlank() || it.number.contains(query, true) || it.warehouseName.contains(query, true) || it.counterpartyName.contains(query, true)
    }
    // The "{title}" placeholder in the localized empty text is replaced with the caller's title.
    val emptyText = documentsTableText(OptioStringKey.WarehouseEmptyDocuments).replace("{title}", title)
    BoxWithConstraints(Modifier.fillMaxSize()) {
        val compact = maxWidth < 720.dp
        if (compact) DocumentCards(filtered, emptyText, tableView)
        else DataTable(tableView.visibleColumns.map { it.title }, filtered.map { document -> tableView.visibleIds.map { document.personalValue(it) } }, filtered.map { document -> tableView.visibleIds.map { document.personalSortValue(it) } }, emptyText)
    }
}

/*
 * Renders warehouse stock balances or movement documents as lazy lists of cards, and shows a
 * message box instead when the list is empty. Each composable reads the theme colors and remembers
 * a LazyListScope content lambda. That lambda hands item building to balanceCardItems or
 * documentCardItems, passing its own receiver as scope.
 */
// Shows a message when there are no balances, otherwise a lazy column of balance cards.
@Composable
internal fun BalanceCards(balances: List<OperationStockBalanceDto>, emptyText: String, tableView: PersonalTableViewState) {
    val colors = optioColors()
    if (balances.isEmpty()) {
        MessageBox(emptyText)
        return
    }
    // remember compares its keys with equals, so a new list with the same elements keeps the old
    // lambda. A change in balances, colors or tableView builds a new one, and the LazyColumn then
    // rebuilds its items.
    val balanceContent: LazyListScope.() -> Unit = remember(balances, colors, tableView) {
        { ->
            balanceCardItems(
                balances = balances,
                colors = colors,
                tableView = tableView
            )
        }
    }
    // Cards are 8dp apart, with 12dp of padding after the last card.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        contentPadding = PaddingValues(bottom = 12.dp),
        content = balanceContent
    )
}

// Shows a message when there are no documents, otherwise a lazy column of document cards.
@Composable
internal fun DocumentCards(documents: List<OperationMovementDocumentDto>, emptyText: String, tableView: PersonalTableViewState) {
    val colors = optioColors()
    if (documents.isEmpty()) {
        MessageBox(emptyText)
        return
    }
    // Uses the same keying rule as the balance lambda, with documents in place of balances.
    val documentContent: LazyListScope.() -> Unit = remember(documents, colors, tableView) {
        { ->
            documentCardItems(
                documents = documents,
                colors = colors,
                tableView = tableView
            )
        }
    }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        contentPadding = PaddingValues(bottom = 12.dp),
        content = documentContent
    )
}

// The DataTable composable: a horizontally scrolling table whose header cells sort the rows, with a lazy
// body, or an empty-state message when there are no rows.
// Members used here and declared elsewhere in the file:
// private fun MessageBox(text: String)
// private fun lazyRows(sortedRows: List<WarehouseTableRow>, colors: OptioThemeColors, scope: LazyListScope)
@Composable
internal fun DataTable(
    headers: List<String>,
    rows: List<List<String>>,
    sortRows: List<List<String>> = rows,
    emptyText: String,
) {
    val colors = optioColors()
    // Sort state starts on the first column, ascending, and is keyed on headers, so passing a
    // different header list resets it to column 0 ascending.
    var sortIndex by remember(headers) { mutableStateOf(0) }
    var ascending by remember(headers) { mutableStateOf(true) }
    // Re-sorting runs only when the rows, sort keys, column or direction change, not on every
    // recomposition.
    val sortedRows = remember(rows, sortRows, sortIndex, ascending) {
        // sortRows is matched to rows by index, so it can hold values that sort differently from
        // the displayed text; when it has fewer entries, the extra rows sort by their own cells
        // (with 3 rows and 2 sortRows, the third row uses its displayed cells).
        val tableRows = rows.mapIndexed { index, cells -> WarehouseTableRow(cells, sortRows.getOrNull(index) ?: cells) }
        // A row with no key at the sort column gets an empty string, which places it first when
        // ascending; ties fall back to the whole row's lowercased text joined with "|", so equal
        // keys still get a fixed order.
        val comparator = compareBy<WarehouseTableRow> { row -> row.sortKeys.getOrElse(sortIndex) { "" } }
            .thenBy { row -> row.cells.joinToString("|").lowercase() }
        // Descending reverses the whole comparator, so the tie-break order is reversed too.
        if (ascending) tableRows.sortedWith(comparator) else tableRows.sortedWith(comparator.reversed())
    }
    // Width is 170dp per column with a floor of 920dp: 5 columns give 920dp, 6 give 1020dp; the
    // outer Box scrolls horizontally when this is wider than the screen.
    val tableWidth = maxOf(920, headers.size * 170).dp
    Box(
        modifier = Modifier
            .fillMaxSize()
            .horizontalScroll(rememberScrollState()),
    ) {
        Column(
            modifier = Modifier
                .width(tableWidth)
                .fillMaxHeight(),
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(colors.cardStrong)
                    .padding(horizontal = 14.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Every header takes weight 1f, so all columns share the row width equally.
                headers.forEachIndexed { index, header ->
                    val sortMark = when {
                        // Only the active sort column shows a direction arrow.
                        sortIndex != index -> ""
                        ascending -> " ↑"
                        else -> " ↓"
                    }
                    Text(
                        text = header + sortMark,
                        modifier = Modifier
                            .weight(1f)
                            .clickable {
                                // Tapping the active column flips the direction; tapping another
                                // column selects it and starts ascending.
                                if (sortIndex == index) ascending = !ascending else {
                                    sortIndex = index
                                    ascending = true
                                }
                            },
                        color = colors.textSecondary,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            if (rows.isEmpty()) {
                MessageBox(emptyText)
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                ) {
                    // The LazyColumn's scope is passed explicitly so lazyRows can add items to it.
                    dataTableRowItems(sortedRows.map { it.cells }, colors)
                }
            }
        }
    }
}

/*
 * Private helpers that turn table cell text and numbers into string keys whose plain string order
 * follows their values, plus a centered message composable for screens without table content.
 */
// Numeric values (currency sign, spaces and comma decimals allowed) become zero-padded keys;
// anything else sorts by its trimmed lowercase text.
internal fun String.sortableTableValue(): String {
    // A successful parse returns from the whole function inside let, so "1 250,5 ₸" becomes 1250.5
    // and then the same key as the number 1250.5 gets from tableSortKey.
    trim()
        .replace("\u20b8", "")
        .replace(" ", "")
        .replace(",", ".")
        .toDoubleOrNull()
        ?.let { number ->
            return number.tableSortKey()
        }
    // Reached only when the cleaned text is not a number.
    return trim().lowercase()
}

// Sign prefix keeps negative values ahead of positive ones in string ordering.
internal fun Number.tableSortKey(): String {
    val number = toDouble()
    val sign = if (number < 0.0) "0" else "1"
    // Fixed-point digits (never exponent form) padded to 30 characters, so 12.5 sorts after 12.25 and
    // 1.0E7 after 9999999. A negative value takes each digit's nines' complement, so -5 sorts before -3.
    val magnitude = "%030.6f".format(Locale.ROOT, abs(number))
    return sign + if (number < 0.0) magnitude.map { if (it.isDigit()) '9' - (it - '0') else it }.joinToString("") else magnitude
}

@Composable
internal fun MessageBox(text: String) {
    val colors = optioColors()
    Box(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        contentAlignment = Alignment.Center
    ) {
        // Uses the theme's secondary text color.
        Text(
            text = text,
            color = colors.textSecondary,
            fontSize = 15.sp
        )
    }
}

/**
 * Form for creating a warehouse: an AlertDialog on desktop, an adaptive full-size card elsewhere.
 */
@Composable
private fun CreateWarehouseDialog(
    onDismiss: () -> Unit,
    onCreate: (OperationUpsertWarehouseRequest, (String) -> Unit) -> Unit
) {
    // Theme colours for the mobile card and for the desktop dialog's default row and error text.
    val colors = optioColors()
    // The platform name is lowercased and checked for "desktop", so any casing matches; this one
    // flag picks between the AlertDialog and the full-size card.
    val isDesktop = getPlatform().name.lowercase().contains("desktop")
    // Form state is declared before the branch, and remember keeps it across recompositions, so
    // typed values survive redraws.
    var name by remember { mutableStateOf("") }
    var address by remember { mutableStateOf("") }
    var isDefault by remember { mutableStateOf(false) }
    // Goes true when a valid submit starts and back to false only when onCreate invokes its
    // message callback; while true, Create and Cancel are disabled and the desktop dialog ignores
    // dismiss requests.
    var saving by remember { mutableStateOf(false) }
    // Null means no message to show. Editing the name or starting a submit clears it; editing the
    // address or toggling the switch does not.
    var error by remember { mutableStateOf<String?>(null) }

    // Non-desktop path: it renders the card and returns early, so the AlertDialog below is never
    // composed on these platforms.
    if (!isDesktop) {
        // AdaptiveFormContainer receives the same dismiss handler and the saving flag that gate
        // the buttons inside the card.
        AdaptiveFormContainer(onDismiss, saving) {
            // imePadding adds the on-screen keyboard's inset as padding, so the fields and the
            // bottom button row stay above the keyboard.
            Card(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(14.dp)
                    .imePadding(),
                shape = RoundedCornerShape(18.dp),
                colors = CardDefaults.cardColors(containerColor = colors.card),
                border = BorderStroke(1.dp, colors.border)
            ) {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    Text(
                        text = text(OptioStringKey.OperationsWarehouseCreateTitle),
                        color = colors.textPrimary,
                        fontWeight = FontWeight.ExtraBold,
                        fontSize = 18.sp
                    )
                    Text(
                        text = text(OptioStringKey.OperationsWarehouseCreateSubtitle),
                        color = colors.textMuted,
                        fontSize = 12.sp
                    )
                    Spacer(modifier = Modifier.height(2.dp))

                    // Typing in the name clears any shown error, so a "name required" or a
                    // returned message disappears as soon as the user corrects the input.
                    OutlinedTextField(
                        value = name,
                        onValueChange = {
                            name = it
                            error = null
                        },
                        label = { Text(text(OptioStringKey.WarehouseName)) },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth()
                    )
                    // The address is multi-line and optional; it is only trimmed on submit and may
                    // be sent as an empty string.
                    OutlinedTextField(
                        value = address,
                        onValueChange = { address = it },
                        label = { Text(text(OptioStringKey.WarehouseAddress)) },
                        singleLine = false,
                        modifier = Modifier.fillMaxWidth()
                    )

                    // Default-warehouse toggle: the weighted text column takes the free width so
                    // the Switch stays at the right edge.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(colors.cardStrong, RoundedCornerShape(8.dp))
                            .padding(horizontal = 12.dp, vertical = 10.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column(
                            modifier = Modifier.weight(1f),
                            verticalArrangement = Arrangement.spacedBy(2.dp)
                        ) {
                            Text(
                                text = text(OptioStringKey.WarehouseDefault),
                                color = colors.textPrimary,
                                fontWeight = FontWeight.Bold
                            )
                            // The caption follows the Switch state on every recomposition, showing
                            // the yes or no string.
                            Text(
                                text = if (isDefault) text(OptioStringKey.WarehouseDefaultYes) else text(OptioStringKey.WarehouseDefaultNo),
                                color = colors.textMuted,
                                fontSize = 12.sp
                            )
                        }
                        Switch(
                            checked = isDefault,
                            onCheckedChange = { isDefault = it }
                        )
                    }

                    // error is a delegated property, so it cannot be smart-cast after the null
                    // check; orEmpty supplies the non-null String that Text needs.
                    if (error != null) {
                        Text(
                            text = error.orEmpty(),
                            color = colors.danger
                        )
                    }
                    // The weighted spacer takes all leftover height in the full-size column,
                    // pushing the button row to the bottom of the card.
                    Spacer(modifier = Modifier.weight(1f))

                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Cancel is blocked during a save, so the form cannot be closed while a
                        // request is in flight.
                        OutlinedButton(onClick = onDismiss, enabled = !saving) {
                            Text(text(OptioStringKey.Cancel))
                        }
                        Spacer(modifier = Modifier.width(10.dp))
                        // The click handler trims the name and validates it before building the
                        // request. The blank check matches the enabled condition, so
                        // whitespace-only input such as "  " never reaches onCreate.
                        Button(
                            onClick = {
                                val trimmedName = name.trim()
                                if (trimmedName.isBlank()) {
                                    // A trimmed-blank name sets the required message and returns
                                    // from the lambda without touching saving.
                                    error = text(OptioStringKey.OperationsWarehouseCreateNameRequired)
                                    return@Button
                                }
                                saving = true
                                error = null
                                onCreate(
                                    OperationUpsertWarehouseRequest(
                                        name = trimmedName,
                                        address = address.trim(),
                                        isDefault = isDefault
                                    )
                                ) { message ->
                                    saving = false
                                    // onCreate reports back through this callback. For example, if
                                    // it passes "Name taken", saving resets to false, the buttons
                                    // re-enable and the text appears in danger colour, so the user
                                    // can edit and retry.
                                    error = message
                                }
                            },
                            enabled = name.trim().isNotBlank() && !saving
                        ) {
                            // The label switches to the "creating" string while saving, the only
                            // progress cue in this form.
                            Text(
                                if (saving) text(OptioStringKey.OperationsWarehouseCreating)
                                else text(OptioStringKey.OperationsWarehouseCreate)
                            )
                        }
                    }
                }
            }
        }
        // Ends the non-desktop branch. Without it, the desktop dialog would also be composed on
        // top of the card.
        return
    }

    // Desktop form: the same state and submit flow, shown as a modal dialog.
    AlertDialog(
        onDismissRequest = {
            if (!saving) onDismiss()
        },
        confirmButton = {
            Button(
                onClick = {
                    val trimmedName = name.trim()
                    if (trimmedName.isBlank()) {
                        // Same guard as the mobile button: a blank trimmed name shows the required
                        // message and skips onCreate.
                        error = text(OptioStringKey.OperationsWarehouseCreateNameRequired)
                        return@Button
                    }
                    saving = true
                    error = null
                    onCreate(
                        OperationUpsertWarehouseRequest(
                            name = trimmedName,
                            address = address.trim(),
                            isDefault = isDefault
                        )
                    ) { message ->
                        saving = false
                        // The message from onCreate ends the saving state and is shown under the
                        // fields, leaving the dialog open for another attempt.
                        error = message
                    }
                },
                enabled = name.isNotBlank() && !saving
            ) {
                // Button label follows saving, as in the mobile card.
                Text(
                    if (saving) text(OptioStringKey.OperationsWarehouseCreating)
                    else text(OptioStringKey.OperationsWarehouseCreate)
                )
            }
        },
        dismissButton = {
            OutlinedButton(onClick = onDismiss, enabled = !saving) {
                // The dismiss button calls onDismiss directly but is disabled while saving,
                // matching the guard in onDismissRequest.
                Text(text(OptioStringKey.Cancel))
            }
        },
        title = { Text(text(OptioStringKey.OperationsWarehouseCreateTitle)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Editing the name clears error here as well, so the dialog behaves like the card.
                OutlinedTextField(
                    value = name,
                    onValueChange = {
                        name = it
                        error = null
                    },
                    label = { Text(text(OptioStringKey.WarehouseName)) },
                    singleLine = true
                )
                // Unlike the mobile field, singleLine is left at its default here.
                OutlinedTextField(
                    value = address,
                    onValueChange = { address = it },
                    label = { Text(text(OptioStringKey.WarehouseAddress)) }
                )
                // Same default toggle row as the mobile card, using the same background, padding
                // and weighted text column.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(colors.cardStrong, RoundedCornerShape(8.dp))
                        .padding(horizontal = 12.dp, vertical = 10.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(2.dp)
                    ) {
                        // Title of the toggle row, drawn in bold in the primary text colour.
                        Text(text(OptioStringKey.WarehouseDefault), color = colors.textPrimary, fontWeight = FontWeight.Bold)
                        Text(
                            text = if (isDefault) text(OptioStringKey.WarehouseDefaultYes) else text(OptioStringKey.WarehouseDefaultNo),
                            color = colors.textMuted,
                            fontSize = 12.sp
                        )
                    }
                    // Toggling only updates local state; the value is read when the request is
                    // built on submit.
                    Switch(checked = isDefault, onCheckedChange = { isDefault = it })
                }
                if (error != null) {
                    // orEmpty is needed for the same reason as in the card: the delegated error
                    // cannot be smart-cast after the null check.
                    Text(error.orEmpty(), color = colors.danger)
                }
            }
        }
    )
}

/*
 * Private helpers for the warehouse screen's text. One maps a tab to a document type key. One
 * swaps a fixed set of Russian labels for their localized forms through localizedUiText. Two
 * format numbers and money amounts. The helpers share no state and can be called in any order.
 */
internal fun WarehouseTab.documentTypeKey(): String = when (this) {
    // Warehouses and Balances are the only tabs that share one result, the empty string. Every
    // document tab gets its own uppercase key, so two document tabs never collide.
    WarehouseTab.Warehouses, WarehouseTab.Balances -> ""
    WarehouseTab.GoodsIn -> "GOODS_IN"
    WarehouseTab.Returns -> "RETURNS"
    WarehouseTab.WriteOffs -> "WRITE_OFF"
    WarehouseTab.Inventory -> "INVENTORY"
    WarehouseTab.InitialBalances -> "INITIAL_BALANCE"
}

// Translates known Russian UI strings; any other value is returned unchanged.
internal fun warehouseUiText(value: String): String {
    // Matching is exact on the Russian text. Any change in wording or punctuation, even the single
    // ellipsis character in "Обновление…", falls through to the else branch and is shown
    // untranslated. Each branch passes its four variants in the same language order.
    return when (value) {
        "Данные актуальны" -> localizedUiText(
            "Данные актуальны",
            "Деректер өзекті",
            "Data is up to date",
            "Veriler güncel",
        )
        "Запасы" -> localizedUiText(
            "Запасы",
            "Қорлар",
            "Inventory",
            "Stok",
        )
        "в текущей выборке" -> localizedUiText(
            "в текущей выборке",
            "ағымдағы таңдауда",
            "in the current selection",
            "mevcut seçimde",
        )
        "Стоимость запасов" -> localizedUiText(
            "Стоимость запасов",
            "Қорлар құны",
            "Inventory value",
            "Stok değeri",
        )
        "Товарные позиции" -> localizedUiText(
            "Товарные позиции",
            "Тауар позициялары",
            "Product items",
            "Ürün kalemleri",
        )
        "по средней себестоимости" -> localizedUiText(
            "по средней себестоимости",
            "орташа өзіндік құн бойынша",
            "at average cost",
            "ortalama maliyete göre",
        )
        "Склады" -> localizedUiText(
            "Склады",
            "Қоймалар",
            "Warehouses",
            "Depolar",
        )
        "Обновление…" -> localizedUiText(
            "Обновление…",
            "Жаңартылуда…",
            "Updating…",
            "Güncelleniyor…",
        )
        "Документы" -> localizedUiText(
            "Документы",
            "Құжаттар",
            "Documents",
            "Belgeler",
        )
        "Укажи название склада, затем нажми «Создать склад»." -> localizedUiText(
            "Укажи название склада, затем нажми «Создать склад».",
            "Қойма атауын көрсетіп, «Қойма құру» түймесін басыңыз.",
            "Enter a warehouse name, then select “Create warehouse”.",
            "Depo adını girin, ardından “Depo oluştur” seçeneğine basın.",
        )
        else -> value
    }
}

/**
 * Whole values drop the fraction: 12.0 % 1.0 is 0.0, so it prints "12". A value like 12.5 keeps
 * Double's own form, "12.5".
 */
internal fun Double.toCleanString(): String = if (this % 1.0 == 0.0) toLong().toString() else toString()

// Groups the digits in threes from the right and appends the tenge sign.
internal fun Long.toMoney(): String = "${toString().reversed().chunked(3).joinToString(" ").reversed()} ₸"

/*
 * Private helpers for the warehouse workspace screen. They look up text through OptioStrings, add
 * lazy-list items for warehouse, balance and movement-document cards and for plain table rows, and
 * read and write Compose MutableState holders. They also toggle the column sort and handle submit
 * and dismiss for the create-warehouse dialog. Each card builder passes the whole list plus an
 * index to its per-item function and gives each item a stable key. The dialog keeps name, address,
 * default flag, saving flag and error in separate holders: submit sets saving before calling
 * onCreate, and dismissal is refused while saving is true.
 */
private fun warehouseTabStripText(key: OptioStringKey): String = OptioStrings.t(key)

private fun OptioStringKey.mobileWarehouseText(): String = OptioStrings.t(this)

private fun warehouseWorkspaceContentText(key: OptioStringKey): String = OptioStrings.t(key)

internal fun warehousesTableText(key: OptioStringKey): String = OptioStrings.t(key)

internal fun warehouseCardsText(key: OptioStringKey): String = OptioStrings.t(key)

/**
 * Compose requires lazy-list keys to be unique within the list, so two warehouses with the same id
 * would fail when the list is laid out.
 */
private fun warehouseCardKey(warehouse: OperationWarehouseDto): Any = warehouse.id

private fun LazyListScope.warehouseCardItems(
    warehouses: List<OperationWarehouseDto>,
    colors: OptioThemeColors,
    tableView: PersonalTableViewState,
) {
    // The key lambda reads the list by index, so an item's remembered state follows its warehouse
    // when the list is reordered rather than staying at its old position.
    items(
        count = warehouses.size,
        key = WarehouseCardKey(::warehouseCardKey, warehouses),
        contentType = WarehouseCardContentType(BalanceCardsItemsContentType, warehouses),
        itemContent = WarehouseCardItem(warehouses, colors, tableView),
    )
}

internal fun balancesTableText(key: OptioStringKey): String = OptioStrings.t(key)

internal fun documentsTableText(key: OptioStringKey): String = OptioStrings.t(key)

/**
 * A balance has no id of its own, so the key joins warehouse and product: warehouseId 3 with
 * productId 17 gives "3:17". Each pair must appear only once in the list.
 */
private fun balanceCardKey(balance: OperationStockBalanceDto): Any =
    "${balance.warehouseId}:${balance.productId}"

private fun LazyListScope.balanceCardItems(
    balances: List<OperationStockBalanceDto>,
    colors: OptioThemeColors,
    tableView: PersonalTableViewState,
) {
    items(
        count = balances.size,
        key = BalanceCardsItemsKey(::balanceCardKey, balances),
        contentType = BalanceCardsItemsContentType,
    ) { index ->
        balanceCardItem(
            balances = balances,
            colors = colors,
            tableView = tableView,
            index = index,
        )
    }
}

private fun documentCardKey(document: OperationMovementDocumentDto): Any = document.id

private fun LazyListScope.documentCardItems(
    documents: List<OperationMovementDocumentDto>,
    colors: OptioThemeColors,
    tableView: PersonalTableViewState,
) {
    items(
        count = documents.size,
        key = IndexedItemKey({ documentCardKey(it as OperationMovementDocumentDto) }, documents),
        contentType = DocumentCardContentType(BalanceCardsItemsContentType, documents),
    ) { index -> DocumentCardItemContent(documents, colors, tableView).invoke(this, index) }
}

private fun LazyListScope.dataTableRowItems(
    sortedRows: List<List<String>>,
    colors: OptioThemeColors,
) {
    // No key is given, so rows are tracked by position only; after a re-sort each slot shows
    // whatever row now sits at that index.
    items(count = sortedRows.size) { rowIndex ->
        dataTableRowItem(
            sortedRows = sortedRows,
            colors = colors,
            rowIndex = rowIndex,
        )
    }
}

private fun readSortIndex(sortIndex: MutableState<Int>): Int = sortIndex.value

private fun writeSortIndex(
    sortIndex: MutableState<Int>,
    value: Int,
) {
    sortIndex.value = value
}

private fun readAscending(ascending: MutableState<Boolean>): Boolean = ascending.value

private fun writeAscending(
    ascending: MutableState<Boolean>,
    value: Boolean,
) {
    ascending.value = value
}

/**
 * Clicking the active column flips the direction, and clicking another column selects it
 * ascending. With sortIndex 2 ascending, clicking 2 gives 2 descending, and clicking 4 then gives
 * 4 ascending.
 */
private fun toggleSort(
    index: Int,
    sortIndex: MutableState<Int>,
    ascending: MutableState<Boolean>,
) {
    if (readSortIndex(sortIndex) == index) {
        writeAscending(ascending, !readAscending(ascending))
    } else {
        writeSortIndex(sortIndex, index)
        writeAscending(ascending, true)
    }
}

private fun readName(nameState: MutableState<String>): String = nameState.value

private fun writeName(
    nameState: MutableState<String>,
    value: String,
) {
    nameState.value = value
}

internal fun createWarehouseDialogText(key: OptioStringKey): String = OptioStrings.t(key)

private fun readAddress(addressState: MutableState<String>): String = addressState.value

private fun writeAddress(
    addressState: MutableState<String>,
    value: String,
) {
    addressState.value = value
}

private fun readIsDefault(isDefaultState: MutableState<Boolean>): Boolean = isDefaultState.value

private fun writeIsDefault(
    isDefaultState: MutableState<Boolean>,
    value: Boolean,
) {
    isDefaultState.value = value
}

private fun readSaving(savingState: MutableState<Boolean>): Boolean = savingState.value

private fun writeSaving(
    savingState: MutableState<Boolean>,
    value: Boolean,
) {
    savingState.value = value
}

private fun readError(errorState: MutableState<String?>): String? = errorState.value

private fun writeError(
    errorState: MutableState<String?>,
    value: String?,
) {
    errorState.value = value
}

/**
 * onCreate receives the request plus a callback that takes a message. Within this function, that
 * callback is the only path that clears the saving flag.
 */
internal fun createWarehouseDialogSubmit(
    onCreate: (OperationUpsertWarehouseRequest, (String?) -> Unit) -> Unit,
    nameState: MutableState<String>,
    savingState: MutableState<Boolean>,
    addressState: MutableState<String>,
    isDefaultState: MutableState<Boolean>,
    errorState: MutableState<String?>,
) {
    // A blank name or a save already in progress makes the call a no-op, which stops double
    // submission while a request is pending.
    if (readName(nameState).isBlank() || readSaving(savingState)) return
    // Saving is set before onCreate runs, so a second click or a dismiss during the call is
    // already blocked.
    writeSaving(savingState, true)
    onCreate(
        OperationUpsertWarehouseRequest(
            name = readName(nameState).trim(),
            address = readAddress(addressState).trim(),
            isDefault = readIsDefault(isDefaultState),
        ),
    ) { message ->
        // Re-enables the form and shows the reported message.
        writeSaving(savingState, false)
        writeError(errorState, message)
    }
}

private fun dismissUnlessSaving(
    savingState: MutableState<Boolean>,
    onDismiss: () -> Unit,
) {
    // Closing is ignored while saving is true, so the dialog stays open until the pending request
    // reports back.
    if (!readSaving(savingState)) onDismiss()
}

private fun text(key: OptioStringKey): String = OptioStrings.t(key)

// One balance card; the key and content type come from balanceCardItems.
@Composable
private fun LazyItemScope.balanceCardItem(
    balances: List<OperationStockBalanceDto>,
    colors: OptioThemeColors,
    tableView: PersonalTableViewState,
    index: Int,
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = colors.cardStrong),
        border = BorderStroke(1.dp, colors.border),
        shape = RoundedCornerShape(8.dp),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
    ) {
        WarehouseBalanceCardContent(tableView, balances[index], colors)
    }
}

// One body row of DataTable: every cell takes weight 1f, as the header cells do.
@Composable
private fun LazyItemScope.dataTableRowItem(
    sortedRows: List<List<String>>,
    colors: OptioThemeColors,
    rowIndex: Int,
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        sortedRows[rowIndex].forEach { cell ->
            Text(
                text = cell,
                modifier = Modifier.weight(1f),
                color = colors.textPrimary,
                fontSize = 13.sp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
    HorizontalDivider(color = colors.border)
}

// Loads the workspace again in the screen's scope and writes it into the shared holder.
internal fun reloadWarehouseWorkspace(
    scope: CoroutineScope,
    api: OptioOperationsApi,
    workspaceState: MutableState<WarehouseWorkspaceState>,
) {
    workspaceState.value = workspaceState.value.copy(loading = true)
    scope.launch { loadWarehouseWorkspaceState(api, workspaceState) }
}

// A created warehouse closes the dialog and reloads the workspace, so it shows in the list.
internal fun onWarehouseCreated(
    scope: CoroutineScope,
    showCreateWarehouse: MutableState<Boolean>,
    api: OptioOperationsApi,
    workspaceState: MutableState<WarehouseWorkspaceState>,
    createdWarehouse: OperationWarehouseDto,
) {
    showCreateWarehouse.value = false
    reloadWarehouseWorkspace(scope, api, workspaceState)
}
