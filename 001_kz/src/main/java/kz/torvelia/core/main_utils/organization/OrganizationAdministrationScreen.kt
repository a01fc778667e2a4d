/*
 * Screen root of organization administration (Screen.Administration, menu "mg"): it loads the
 * organization's branches, employees, modules, billing accounts and operational lists through the
 * loaders of this package (cache first, then the backend), builds the registry rows (the
 * organization, then its branches) with their per-branch summaries and balances, and composes
 * DesktopOrganizationsRegistryColumnContent, the details of the opened row (main data with the
 * sign-in window, employees attached to a branch, their access, balance history) and the branch
 * editor. After a write it loads everything again from the backend.
 */
package kz.torvelia.core.main_utils.organization

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import kotlinx.datetime.TimeZone
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.main_utils.access.AccessRolesScreen
import kz.torvelia.core.operations.OperationBranchBillingAccountDto
import kz.torvelia.core.operations.OperationBranchDto
import kz.torvelia.core.operations.OperationMovementDocumentDto
import kz.torvelia.core.operations.OperationOrganizationModuleDto
import kz.torvelia.core.operations.OperationProductDto
import kz.torvelia.core.operations.OperationStockBalanceDto
import kz.torvelia.core.operations.OperationUpdateEmployeeAccessRequest
import kz.torvelia.core.operations.OperationUserDto
import kz.torvelia.core.operations.OperationWarehouseDto
import kz.torvelia.core.operations.OperationsBootstrapCache
import kz.torvelia.core.operations.OptioCoreSessionStore
import kz.torvelia.core.operations.OptioOperationsApi
import kz.torvelia.core.theme.optioColors
import kz.torvelia.core.timezone.canLoginNow

/** A branch as a registry row; code is its place in the branch list. */
internal fun OperationBranchDto.toAdminRow(index: Int): OrganizationAdminRow = OrganizationAdminRow(
    id = id, code = "F-%02d".format(index + 1), name = name,
    status = organizationText(if (isActive) OrganizationText.Active else OrganizationText.Blocked),
    kind = OrganizationKind.BRANCH, branchId = id, city = city, address = address, timeZoneId = timeZoneId,
    timeZoneLabel = branchTimeZoneOptions.firstOrNull { it.id == timeZoneId }?.label ?: timeZoneLabel,
    loginPolicyEnabled = loginPolicyEnabled, loginWindowStartMinute = loginWindowStartMinute,
    loginWindowEndMinute = loginWindowEndMinute, loginAllowedDays = loginAllowedDays, createdAt = createdAt,
)

/** Whether the branch admits sign-in now, by the same hours check the sign-in makes (canLoginNow). */
internal fun OrganizationAdminRow.signInOpenNow(): Boolean =
    !loginPolicyEnabled || canLoginNow(
        TimeZone.of(timeZoneId),
        (loginWindowStartMinute ?: 0) / 60..((loginWindowEndMinute ?: (24 * 60)) - 1) / 60,
    )

/** An employee counts in a branch when it is one of theirs, or when they work across the organization. */
internal fun OperationUserDto.worksIn(branchId: String): Boolean = branchIds.isEmpty() || branchId in branchIds

/**
 * Attaches an employee to the branch or detaches them, keeping the rest of their access as the
 * backend holds it now, not as the list loaded when the screen opened; their last branch is kept.
 */
internal suspend fun setEmployeeBranch(api: OptioOperationsApi, listed: OperationUserDto, branchId: String, attach: Boolean, allBranchIds: List<String>): Result<OperationUserDto> {
    // Fetches the organization's employees again and picks this one by id, so access changed
    // elsewhere since the screen loaded is not overwritten. If the id is absent from the fresh
    // list, the listed copy is used. If the fetch fails, its failure is returned and nothing is
    // written.
    val employee = api.listCurrentOrganizationEmployees().getOrElse { return Result.failure(it) }.firstOrNull { it.id == listed.id } ?: listed
    // An empty branchIds stands for the whole organization, so it is first replaced by every
    // branch. Detaching b from an employee with [] and branches [a, b, c] sends [a, c]. Attaching
    // uses distinct, so the list never holds a branch twice.
    return employee.branchIds.ifEmpty { allBranchIds }.let { current ->
        val next = if (attach) (current + branchId).distinct() else current - branchId
        // No branches reads as the whole organization, so the last one is not detached.
        if (next.isEmpty()) return Result.failure(IllegalStateException(localizedUiText("Последний филиал сотрудника не открепляется", "Қызметкердің соңғы филиалы ажыратылмайды", "An employee's last branch can't be detached", "Çalışanın son şubesi ayrılamaz")))
        // Role, position, permissions and the active flag are sent back unchanged. The main
        // branchId is kept while it is still in next; otherwise the first of next takes its place.
        // Detaching b from [b, c] with main b makes c the main branch.
        api.updateEmployeeAccess(
            employeeId = employee.id,
            request = OperationUpdateEmployeeAccessRequest(
                role = employee.role, position = employee.position, permissions = employee.permissions, isActive = employee.isActive,
                branchId = employee.branchId.takeIf { it in next } ?: next.firstOrNull().orEmpty(), branchIds = next,
            ),
        )
    }
}

/**
 * Keeps every list and UI choice in remembered states. load fills the lists, and the rows,
 * filters, sorting, summaries and balances below are derived again from those states on each
 * recomposition rather than stored.
 */
@Composable
fun OrganizationAdministrationScreen(api: OptioOperationsApi = remember { OptioOperationsApi() }) {
    val colors = optioColors()
    val scope = rememberCoroutineScope()
    // Read from the session store at each composition. An unset id becomes empty and is used as it
    // is for the cache keys and the root row.
    val organizationId = OptioCoreSessionStore.organizationId.value.orEmpty()
    val branches = remember { mutableStateOf(emptyList<OperationBranchDto>()) }
    val employees = remember { mutableStateOf(emptyList<OperationUserDto>()) }
    val modules = remember { mutableStateOf(emptyList<OperationOrganizationModuleDto>()) }
    val billingAccounts = remember { mutableStateOf(emptyList<OperationBranchBillingAccountDto>()) }
    val warehouses = remember { mutableStateOf(emptyList<OperationWarehouseDto>()) }
    val products = remember { mutableStateOf(emptyList<OperationProductDto>()) }
    val stockBalances = remember { mutableStateOf(emptyList<OperationStockBalanceDto>()) }
    val movementDocuments = remember { mutableStateOf(emptyList<OperationMovementDocumentDto>()) }
    // The menu flag and the visible column set are handed as states to the registry content, which
    // both reads and changes them there.
    val showColumnsMenu = remember { mutableStateOf(false) }
    val visibleColumns = remember {
        // CODE, STATUS, EMPLOYEES and BALANCE are the columns shown at first.
        mutableStateOf(setOf(OrganizationRegistryColumn.CODE, OrganizationRegistryColumn.STATUS, OrganizationRegistryColumn.EMPLOYEES, OrganizationRegistryColumn.BALANCE))
    }
    var isLoading by remember { mutableStateOf(true) }
    var message by remember { mutableStateOf("") }
    var query by remember { mutableStateOf("") }
    var selectedIds by remember { mutableStateOf(emptySet<String>()) }
    var sortColumn by remember { mutableStateOf(OrganizationSortColumn.NAME) }
    var sortAscending by remember { mutableStateOf(true) }
    // Holds the selectionKey of the row whose details are open; null hides the details panel.
    var openedKey by remember { mutableStateOf<String?>(null) }
    var section by remember { mutableStateOf(OrganizationDetailsSection.MAIN) }
    var attachMode by remember { mutableStateOf(OrganizationUserAttachmentMode.ATTACHED) }
    // editorTarget remembers which row is being edited so that save can send its branchId. A
    // non-null editorModel holds the form and shows the dialog.
    var editorTarget by remember { mutableStateOf<BranchEditorTarget?>(null) }
    var editorModel by remember { mutableStateOf<BranchEditorUiModel?>(null) }

    // Runs once on entry with force false, and again with force true after each successful branch
    // save or employee attach or detach.
    suspend fun load(force: Boolean) {
        isLoading = true
        // After a write every list comes from the backend again, not from a cache.
        val cached = if (force) null else OperationsBootstrapCache.currentDataIfFresh()
        val snapshot = if (force) null else OrganizationAdministrationRuntimeCache.load(organizationId)
        // Empties the employee and billing states before a forced reload; the loaders below also
        // receive these states.
        if (force) {
            employees.value = emptyList()
            billingAccounts.value = emptyList()
        }
        // The loaders run one after another in this order. Each writes its state only on success,
        // so a list whose load fails keeps whatever value the state held.
        val results = OrganizationAdministrationLoadResults(
            branches = fetchBranches(api).onSuccess { branches.value = it },
            employees = fetchEmployees(cached, cached, snapshot, api, employees).onSuccess { employees.value = it },
            modules = loadOrganizationModules(cached, cached, snapshot, api, modules).onSuccess { modules.value = it },
            billing = fetchBillingAccounts(if (force) null else OrganizationBillingAccountsRuntimeCache.load(organizationId), cached, api, billingAccounts)
                .onSuccess { billingAccounts.value = it; OrganizationBillingAccountsRuntimeCache.save(organizationId, it) },
            warehouses = loadWarehouses(true, api, warehouses).onSuccess { warehouses.value = it },
            products = loadProducts(true, api, products).onSuccess { products.value = it },
            stockBalances = loadStockBalances(true, api, stockBalances).onSuccess { stockBalances.value = it },
            movementDocuments = loadMovementDocuments(true, api, movementDocuments).onSuccess { movementDocuments.value = it },
        )
        // Stores whatever the states now hold as the snapshot the next unforced load starts from.
        // This includes lists kept from before when their load failed.
        OrganizationAdministrationRuntimeCache.save(
            organizationId, branches.value, employees.value, modules.value, warehouses.value, products.value,
            stockBalances.value, movementDocuments.value,
        )
        // Seven results are checked, and a null result counts as not failed. The modules result is
        // not among them, so it adds nothing to the message.
        val failed = listOf(
            OrganizationText.Branch to results.branches, OrganizationText.Employees to results.employees,
            OrganizationText.Balance to results.billing, OrganizationText.Warehouses to results.warehouses,
            OrganizationText.Products to results.products, OrganizationText.Stock to results.stockBalances,
            OrganizationText.Documents to results.movementDocuments,
        ).filter { it.second?.isFailure == true }.map { organizationText(it.first) }
        // If branches and stock fail, the message is "Not loaded: " followed by both titles joined
        // by ", ". When everything loads, any earlier message is cleared.
        message = if (failed.isEmpty()) "" else localizedUiText("Не загружено: {lists}", "Жүктелмеді: {lists}", "Not loaded: {lists}", "Yüklenemedi: {lists}", "lists" to failed.joinToString())
        isLoading = false
    }
    // Keyed on api, so the first load runs once per api instance rather than on every
    // recomposition.
    LaunchedEffect(api) { load(force = false) }

    // Read from the bootstrap cache at each composition. When that cache is missing or stale, the
    // root row shows the generic organization title and an empty phone and email.
    val organization = OperationsBootstrapCache.currentDataIfFresh()?.profile?.organization
    val rootRow = OrganizationAdminRow(
        id = organizationId, code = "ORG", name = organization?.name ?: organizationText(OrganizationText.Organization),
        phone = organization?.phone.orEmpty(), email = organization?.email.orEmpty(),
        status = organizationText(OrganizationText.Active), kind = OrganizationKind.ROOT,
    )
    // Branches follow in the order the backend returned them, and that position also gives their
    // F-codes: the first branch is F-01.
    val rows = listOf(rootRow) + branches.value.mapIndexed { index, branch -> branch.toAdminRow(index) }
    val needle = query.trim().lowercase()
    // A blank query keeps every row. Otherwise a row stays when any of its seven text fields
    // contains the query, ignoring case. The root row can also be filtered out.
    val filteredRows = rows.filter { row ->
        needle.isBlank() || listOf(row.id, row.code, row.name, row.phone, row.email, row.city, row.address).any { it.lowercase().contains(needle) }
    }
    // Keys compare as lowercase text, so ids made of digits sort by character: "10" comes before
    // "9".
    val sortKey: (OrganizationAdminRow) -> String = { row ->
        when (sortColumn) {
            OrganizationSortColumn.ID -> row.id
            OrganizationSortColumn.CODE -> row.code
            OrganizationSortColumn.NAME -> row.name
            OrganizationSortColumn.PHONE -> row.phone
            OrganizationSortColumn.EMAIL -> row.email
            OrganizationSortColumn.STATUS -> row.status
        }.lowercase()
    }
    // The organization's own row stays first; its branches follow in the chosen order.
    val sortedRows = filteredRows.sortedWith(
        compareBy<OrganizationAdminRow> { it.kind != OrganizationKind.ROOT }
            .then(if (sortAscending) compareBy(sortKey) else compareByDescending(sortKey)),
    )
    // These are the keys of the rows the filter leaves. allVisibleSelected is true only when there
    // is at least one such row and all of them are selected.
    val filteredIds = filteredRows.map(::selectionKey).toSet()
    // Builds one summary per loaded branch, keyed by branch id. A branch with no warehouses, stock
    // or documents gets zero counts.
    val summaries = branches.value.associate { branch ->
        val branchWarehouses = warehouses.value.filter { it.branchId == branch.id }
        // The stock balances of this branch only; products and stock value are derived from these
        // below.
        val stock = stockBalances.value.filter { it.branchId == branch.id }
        // The employee count uses worksIn, so every organization-wide employee is counted in every
        // branch. Products count distinct product ids, so one product held in two stock rows
        // counts once. A document counts when its warehouse is one of this branch's warehouses.
        branch.id to OrganizationBranchSummary(
            organizationId = organizationId, branchId = branch.id,
            employees = employees.value.count { it.worksIn(branch.id) },
            warehouses = branchWarehouses.size,
            products = stock.map { it.productId }.distinct().size,
            stockUnits = stock.sumOf { it.quantity },
            movementDocuments = movementDocuments.value.count { doc -> branchWarehouses.any { it.id == doc.warehouseId } },
            stockValueTenge = stock.sumOf { it.stockValueTenge },
        )
    }
    // If two accounts share a branch id, the later one in the list wins.
    val balanceByBranch = billingAccounts.value.associate { it.branchId to it.balanceTenge }
    // Looked up among all rows, not the filtered ones, so the details stay open when the query
    // hides the opened row.
    val opened = rows.firstOrNull { selectionKey(it) == openedKey }

    // Sets the target before the model. BranchEditorTarget() without a row gives an empty form for
    // a new branch.
    fun openEditor(target: BranchEditorTarget) {
        editorTarget = target
        editorModel = target.toUiModel()
    }

    // Lays out the titles and the optional load message above a row holding the registry and, when
    // a row is open, its details.
    Column(Modifier.fillMaxSize().background(colors.appBackground).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(organizationText(OrganizationText.Title), color = colors.textPrimary, fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
        Text(organizationText(OrganizationText.Subtitle), color = colors.textSecondary, fontSize = 13.sp)
        if (message.isNotBlank()) Text(message, color = colors.textSecondary, fontSize = 12.sp, modifier = Modifier.testTag("orgMessage"))
        // The row takes the height left under the titles. The registry gets weight 1.2 against 1
        // for the details panel.
        Row(Modifier.fillMaxWidth().weight(1f), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            Surface(Modifier.weight(1.2f).fillMaxHeight(), shape = RoundedCornerShape(12.dp), color = colors.panel, border = BorderStroke(1.dp, colors.border)) {
                Column {
                    // The call returns content that is then invoked with this Column. Clicking the
                    // sorted column again flips the direction, and another column starts
                    // ascending. The loading state is passed only while no branches are loaded
                    // yet, so a reload keeps the old list on screen.
                    DesktopOrganizationsRegistryColumnContent(
                        compactChrome = false, selectedIds = selectedIds, filteredRows = filteredRows, rows = rows,
                        allVisibleSelected = filteredIds.isNotEmpty() && selectedIds.containsAll(filteredIds), sortedRows = sortedRows,
                        onCreateBranch = { openEditor(BranchEditorTarget()) },
                        onOpen = { openedKey = selectionKey(it); section = OrganizationDetailsSection.MAIN },
                        onEditBranch = { openEditor(BranchEditorTarget(it)) },
                        onSelectedIdsChange = { selectedIds = it }, filteredIds = filteredIds, useCompactRows = opened != null,
                        sortColumn = sortColumn, sortAscending = sortAscending,
                        onSort = { column -> if (column == sortColumn) sortAscending = !sortAscending else { sortColumn = column; sortAscending = true } },
                        isLoading = isLoading && branches.value.isEmpty(), colors = colors, summariesByBranch = summaries,
                        balanceByBranch = balanceByBranch, query = query, onQueryChange = { query = it },
                        showColumnsMenu = showColumnsMenu, visibleColumns = visibleColumns,
                    )(this)
                }
            }
            // The details panel exists only while openedKey matches a row.
            opened?.let { row ->
                Surface(Modifier.weight(1f).fillMaxHeight(), shape = RoundedCornerShape(12.dp), color = colors.panel, border = BorderStroke(1.dp, colors.border)) {
                    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Column(Modifier.weight(1f)) {
                                Text(organizationText(if (row.kind == OrganizationKind.ROOT) OrganizationText.Organization else OrganizationText.Branch), color = colors.textSecondary, fontSize = 12.sp)
                                Text(row.name, color = colors.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
                            }
                            // Close clears openedKey but keeps the section; opening a row from the
                            // registry resets the section to MAIN.
                            TextButton(onClick = { openedKey = null }) { Text(organizationText(OrganizationText.Close)) }
                        }
                        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            listOf(
                                OrganizationDetailsSection.MAIN to OrganizationText.Info, OrganizationDetailsSection.USERS to OrganizationText.Users,
                                OrganizationDetailsSection.ACCESS to OrganizationText.Access, OrganizationDetailsSection.HISTORY to OrganizationText.History,
                            ).forEach { (value, title) ->
                                FilterChip(selected = section == value, onClick = { section = value }, label = { Text(organizationText(title)) }, modifier = Modifier.testTag("orgSection-${value.name}"))
                            }
                        }
                        // MAIN falls to the else branch.
                        when (section) {
                            OrganizationDetailsSection.USERS -> BranchEmployeesSection(
                                row = row, employees = employees.value, mode = attachMode, onModeChange = { attachMode = it },
                                onAttach = { employee, attach ->
                                    scope.launch {
                                        // Every branch id is passed so that an organization-wide
                                        // employee can be expanded. On success all lists reload
                                        // from the backend, so counts and attachment lists reflect
                                        // the write. On failure only the message changes.
                                        setEmployeeBranch(api, employee, row.branchId, attach, branches.value.map { it.id })
                                            .onSuccess { load(force = true) }
                                            .onFailure { message = "${organizationText(OrganizationText.UpdateAccessFailed)}: ${it.message}" }
                                    }
                                },
                            )
                            // The access screen takes the rest of the panel's height.
                            OrganizationDetailsSection.ACCESS -> Column(Modifier.weight(1f)) {
                                Text(organizationText(OrganizationText.ManageEmployeeAccess), color = colors.textSecondary, fontSize = 12.sp)
                                // A blank branchId is turned into null for the scoped branch of
                                // the access screen.
                                AccessRolesScreen(scopedBranchId = row.branchId.ifBlank { null }, api = api)
                            }
                            // The root row opens the administration scope, and a branch opens its
                            // own scope by id and name. Closing the panel goes back to the main
                            // section.
                            OrganizationDetailsSection.HISTORY -> BalanceHistoryPanel(
                                target = BalanceHistoryTarget(
                                    organizationId,
                                    if (row.kind == OrganizationKind.ROOT) BalanceHistoryScope.Administration else BalanceHistoryScope.Branch(row.branchId, row.name),
                                ),
                                api = api, branches = branches.value, employees = employees.value, lockedBranchId = null,
                                onClose = { section = OrganizationDetailsSection.MAIN }, modifier = Modifier.weight(1f),
                            )
                            else -> MainSection(
                                row = row, account = billingAccounts.value.firstOrNull { it.branchId == row.branchId },
                                totalBalance = balanceByBranch.values.sum(), modules = modules.value, summary = summaries[row.branchId],
                                branchCount = branches.value.size, employeeCount = employees.value.size,
                                onEdit = { openEditor(BranchEditorTarget(row)) },
                            )
                        }
                    }
                }
            }
        }
    }

    // Each action copies the model captured at this composition. Every edit sets a new model,
    // which recomposes the dialog with fresh actions built on it.
    editorModel?.let { model ->
        BranchEditorDialog(
            model = model,
            actions = BranchEditorActions(
                onNameChange = { editorModel = model.copy(name = it) },
                onCityChange = { editorModel = model.copy(city = it) },
                onAddressChange = { editorModel = model.copy(address = it) },
                onTimeZoneChange = { editorModel = model.copy(timeZoneId = it) },
                onLoginPolicyEnabledChange = { editorModel = model.copy(loginPolicyEnabled = it) },
                onLoginWindowStartChange = { editorModel = model.copy(loginWindowStart = it) },
                onLoginWindowEndChange = { editorModel = model.copy(loginWindowEnd = it) },
                onLoginAllowedDaysChange = { editorModel = model.copy(loginAllowedDays = it) },
                onActiveChange = { editorModel = model.copy(isActive = it) },
                onSave = {
                    model.toUpsertRequest(editorTarget?.row?.branchId)
                        .onFailure { editorModel = model.copy(error = it.message) }
                        .onSuccess { request ->
                            editorModel = model.copy(isSaving = true, error = null)
                            // The form passed its checks and is marked saving, which keeps the
                            // dialog open and its buttons disabled until the call returns. A new
                            // branch has no target row, so its request carries a null id.
                            scope.launch {
                                // On failure the current editorModel is copied rather than the
                                // captured one, with isSaving reset and the error shown.
                                api.saveBranch(request)
                                    .onSuccess { saved ->
                                        editorModel = null
                                        // The dialog closes before the reload, so it is not shown
                                        // while the lists load.
                                        editorTarget = null
                                        // Puts the saved branch into the bootstrap cache. The
                                        // forced reload below does not read that cache.
                                        OperationsBootstrapCache.upsertBranch(saved)
                                        // Runs inside this coroutine, so openedKey is set only
                                        // after the reload has finished.
                                        load(force = true)
                                        // Built in the kind-name:id form; opened resolves it
                                        // through selectionKey of each row and shows the saved
                                        // branch's details.
                                        openedKey = "${OrganizationKind.BRANCH.name}:${saved.id}"
                                    }
                                    .onFailure { editorModel = editorModel?.copy(isSaving = false, error = it.message) }
                            }
                        }
                },
                onClose = { editorModel = null; editorTarget = null },
            ),
        )
    }
}

/**
 * The same titles as the editor's day chips; a day number minus one is its index.
 */
private val weekDayTitles = listOf("Пн", "Вт", "Ср", "Чт", "Пт", "Сб", "Вс")

/**
 * The root row shows organization totals and the modules. A branch row shows its fields, sign-in
 * window, balance and summary, with an edit button.
 */
@Composable
private fun MainSection(
    row: OrganizationAdminRow,
    account: OperationBranchBillingAccountDto?,
    totalBalance: Long,
    modules: List<OperationOrganizationModuleDto>,
    summary: OrganizationBranchSummary?,
    branchCount: Int,
    employeeCount: Int,
    onEdit: () -> Unit,
) {
    val colors = optioColors()
    Column(Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // A local row helper that puts the title on the left and the value on the right; the value
        // gets a test tag only when one is given.
        @Composable
        fun line(title: String, value: String, tag: String = "") {
            Row {
                Text(title, color = colors.textSecondary, modifier = Modifier.weight(1f))
                Text(value, color = colors.textPrimary, modifier = if (tag.isBlank()) Modifier else Modifier.testTag(tag))
            }
        }
        if (row.kind == OrganizationKind.ROOT) {
            // Sums the balances of all loaded billing accounts.
            line(organizationText(OrganizationText.BalanceAll), formatTengeAmount(totalBalance))
            line(localizedUiText("Филиалов", "Филиалдар", "Branches", "Şubeler"), branchCount.toString())
            line(organizationText(OrganizationText.Employees), employeeCount.toString())
            Text(localizedUiText("Модули", "Модульдер", "Modules", "Modüller"), color = colors.textPrimary, fontWeight = FontWeight.SemiBold)
            // A module without a title shows its code; its state is printed as on or off in the UI
            // language.
            modules.forEach { module ->
                line(module.title.ifBlank { module.code }, localizedUiText(if (module.enabled) "включён" else "выключен", if (module.enabled) "қосулы" else "өшірулі", if (module.enabled) "on" else "off", if (module.enabled) "açık" else "kapalı"))
            }
        } else {
            line(localizedUiText("Город", "Қала", "City", "Şehir"), row.city)
            line(localizedUiText("Адрес", "Мекенжай", "Address", "Adres"), row.address)
            line(localizedUiText("Часовой пояс", "Уақыт белдеуі", "Time zone", "Saat dilimi"), row.timeZoneLabel)
            // With the policy on at 09:00–18:00 from Monday to Friday, this shows "09:00–18:00 ·
            // Пн Вт Ср Чт Пт". Days are printed sorted whatever their stored order.
            line(
                localizedUiText("Окно входа", "Кіру терезесі", "Sign-in window", "Giriş aralığı"),
                if (row.loginPolicyEnabled) {
                    "${minuteText(row.loginWindowStartMinute)}–${minuteText(row.loginWindowEndMinute)} · " +
                        row.loginAllowedDays.sorted().joinToString(" ") { weekDayTitles[it - 1] }
                } else {
                    localizedUiText("без ограничений", "шектеусіз", "no limits", "sınırsız")
                },
                "orgLoginWindow",
            )
            // signInOpenNow hands canLoginNow whole hours. For 09:30–18:00 it passes 9..17,
            // because 570/60 is 9 and (1080−1)/60 is 17. With no window set it passes 0..23.
            line(
                localizedUiText("Вход сейчас", "Қазір кіру", "Sign-in now", "Şu an giriş"),
                if (row.signInOpenNow()) localizedUiText("разрешён", "рұқсат", "allowed", "izinli") else localizedUiText("закрыт", "жабық", "closed", "kapalı"),
            )
            // A branch without a billing account shows a balance of 0, and the daily rate below
            // does the same.
            line(organizationText(OrganizationText.BalanceBranch), formatTengeAmount(account?.balanceTenge ?: 0), "orgBranchBalance")
            line(localizedUiText("Тариф за день", "Күндік тариф", "Daily rate", "Günlük tarife"), formatTengeAmount(account?.dailyRateTenge ?: 0))
            // A row whose branchId has no summary skips these three lines.
            summary?.let {
                line(organizationText(OrganizationText.Employees), it.employees.toString())
                line(organizationText(OrganizationText.Warehouses), it.warehouses.toString())
                // Stock units are printed rounded to whole units.
                line(organizationText(OrganizationText.Stock), "%.0f".format(it.stockUnits))
            }
            OutlinedButton(onClick = onEdit, modifier = Modifier.fillMaxWidth()) { Text(organizationText(OrganizationText.Edit)) }
        }
    }
}

/**
 * Lists employees for the opened row and lets the user switch between those attached to a branch
 * and those available to attach.
 */
@Composable
private fun BranchEmployeesSection(
    row: OrganizationAdminRow,
    employees: List<OperationUserDto>,
    mode: OrganizationUserAttachmentMode,
    onModeChange: (OrganizationUserAttachmentMode) -> Unit,
    onAttach: (OperationUserDto, Boolean) -> Unit,
) {
    val colors = optioColors()
    Column(Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // The root row lists all employees by name with no attach controls; return@Column ends the
        // section there.
        if (row.kind == OrganizationKind.ROOT) {
            employees.sortedBy { it.fullName }.forEach { Text("${it.fullName} · ${it.role}", color = colors.textPrimary) }
            return@Column
        }
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            listOf(OrganizationUserAttachmentMode.ATTACHED to OrganizationText.Attached, OrganizationUserAttachmentMode.AVAILABLE to OrganizationText.Available).forEach { (value, title) ->
                FilterChip(selected = mode == value, onClick = { onModeChange(value) }, label = { Text(organizationText(title)) })
            }
        }
        val attached = mode == OrganizationUserAttachmentMode.ATTACHED
        // An organization-wide employee worksIn every branch, so they appear as attached
        // everywhere and never as available.
        val listed = employees.filter { it.worksIn(row.branchId) == attached }.sortedBy { it.fullName }
        if (listed.isEmpty()) {
            Text(organizationText(if (attached) OrganizationText.NoAttachedEmployees else OrganizationText.NoAvailableEmployees), color = colors.textSecondary)
        }
        listed.forEach { employee ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(employee.fullName, color = colors.textPrimary)
                    Text("${employee.role} · ${employee.phone}", color = colors.textSecondary, fontSize = 12.sp)
                }
                // The button sends the opposite of the current mode: in attached mode it detaches,
                // and in available mode it attaches. The test tag uses the employee's phone.
                TextButton(onClick = { onAttach(employee, !attached) }, modifier = Modifier.testTag("orgAttach-${employee.phone}")) {
                    Text(organizationText(if (attached) OrganizationText.Detach else OrganizationText.Attach))
                }
            }
        }
    }
}
