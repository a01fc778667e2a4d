/*
 * Suppliers and employees of the retail workspace. "partners": the organization's suppliers with
 * search, status and contact filters and a new-supplier form. "employees" and "access": the
 * employees with their branches, a new cashier or employee (phone, password, role, permissions,
 * branch), and the access dialog (role, permissions, active state, profile).
 */
package kz.torvelia.core.presentation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kz.torvelia.core.i18n.OptioStrings
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.main_utils.AdaptiveFormContainer
import kz.torvelia.core.operations.OperationBranchDto
import kz.torvelia.core.operations.OperationCounterpartyDto
import kz.torvelia.core.operations.OperationResetUserPasswordRequest
import kz.torvelia.core.operations.OperationUpsertCounterpartyRequest
import kz.torvelia.core.operations.OperationUserDto
import kz.torvelia.core.operations.OptioOperationsApi

@Composable
internal fun RetailSuppliersSection(ctx: RetailSectionContext) {
    val suppliers = remember { mutableStateOf<List<OperationCounterpartyDto>>(emptyList()) }
    val search = remember { mutableStateOf("") }
    // The two filter values are fixed Russian keys, not display text. The `when` branches below,
    // the reset lambda and the chips compare against these exact strings, and labels come from the
    // label helpers. An unknown key falls into an `else` branch and filters nothing.
    val statusFilter = remember { mutableStateOf("Все статусы") }
    val contactFilter = remember { mutableStateOf("Все контакты") }
    val creating = remember { mutableStateOf(false) }
    // Counter that keys the load effect: the first composition runs it once, and each increment
    // after a save restarts it to fetch the list again.
    val reload = remember { mutableStateOf(0) }
    LaunchedEffect(reload.value) {
        // Fetches with `forceRefresh` on every run and keeps only counterparties whose role equals
        // SUPPLIER, ignoring case. A failure leaves the previous list in place and reports through
        // the shared section message.
        ctx.api.listCounterparties(forceRefresh = true)
            .onSuccess { list -> suppliers.value = list.filter { it.role.equals("SUPPLIER", ignoreCase = true) } }
            .onFailure { ctx.state.message.value = it.toRetailHumanMessage(retailUiText(RetailUiText.FeedbackNeedsAttention)) }
    }
    // The remembered states and the load effect are declared before this early return, so they
    // keep the same order on every composition. Without the view permission the load above still
    // runs, but only the notice is shown.
    if (!ctx.access.canViewSuppliers) {
        Text(localizedUiText("Нет права на просмотр поставщиков", "Жеткізушілерді қарау құқығы жоқ", "No permission to view suppliers", "Tedarikçileri görme izni yok"), Modifier.padding(24.dp))
        return
    }
    val filtered = remember { mutableStateOf<List<OperationCounterpartyDto>>(emptyList()) }
    // Three conditions are joined with AND. A blank search passes everything. Otherwise the
    // trimmed text must appear, ignoring case, in the name, BIN/IIN, phone or email, so " 701 "
    // becomes "701" and matches phone "+77011234567". With status "Активные" and contact "Без
    // контактов", only active suppliers whose email and phone are both blank remain.
    filtered.value = suppliers.value.filter { supplier ->
        (search.value.isBlank() || listOf(supplier.name, supplier.binOrIin, supplier.phone, supplier.email).any { it.contains(search.value.trim(), ignoreCase = true) }) &&
            when (statusFilter.value) { "Активные" -> supplier.isActive; "Заблокированные" -> !supplier.isActive; else -> true } &&
            when (contactFilter.value) {
                "С email" -> supplier.email.isNotBlank()
                "С телефоном" -> supplier.phone.isNotBlank()
                "Без контактов" -> supplier.email.isBlank() && supplier.phone.isBlank()
                else -> true
            }
    }
    // The header, search and filter rows are built here as values and invoked with the lazy item
    // scope below. The header receives the filtered list state and the `creating` flag.
    val header = RetailPartnersSuppliersHeaderItem(ctx.access.canManageSuppliers, filtered, creating)
    val searchItem = RetailPartnersSearchItem(search)
    // A filter counts as active when either chip group is off its "all" key. The reset lambda puts
    // both back to those keys, and the search text is not touched.
    val filters = RetailPartnersFiltersItem(
        statusFilter.value != "Все статусы" || contactFilter.value != "Все контакты",
        { statusFilter.value = "Все статусы"; contactFilter.value = "Все контакты" },
        statusFilter, contactFilter,
    )
    LazyColumn(Modifier.fillMaxSize().padding(8.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        item { header(this) }
        item { searchItem(this) }
        item { filters(this) }
        // Each supplier is its own lazy item keyed by id. LazyColumn requires these keys to be
        // unique within the list.
        filtered.value.forEach { supplier ->
            item(key = supplier.id) {
                Row(Modifier.fillMaxWidth().padding(8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    TableCell(supplier.name, 1.5f, headline = true)
                    TableCell(supplier.binOrIin, 0.9f)
                    TableCell(supplier.phone, 0.9f)
                    TableCell(supplier.email, 1f)
                    // The status cell reuses the filter keys, so the label shown matches the chip
                    // that would select this row.
                    TableCell(if (supplier.isActive) retailFilterValueLabel("Активные") else retailFilterValueLabel("Заблокированные"), 0.7f)
                }
            }
        }
    }
    // The dialog closes on either outcome. Only `saved` = true bumps `reload`, so cancelling or
    // dismissing does not refetch.
    if (creating.value) RetailSupplierDialog(ctx) { saved ->
        creating.value = false
        if (saved) reload.value += 1
    }
}

/**
 * Shows the title with the count passed in, and the Create button only when the caller allows
 * managing suppliers.
 */
@Composable
internal fun RetailSuppliersHeader(filteredSuppliers: Int, canManageSuppliers: Boolean, onAddClick: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(localizedUiText("Поставщики", "Жеткізушілер", "Suppliers", "Tedarikçiler") + " · $filteredSuppliers", Modifier.weight(1f), fontWeight = FontWeight.Bold, color = retailTextPrimary())
        if (canManageSuppliers) Button(onClick = onAddClick, colors = retailPrimaryButtonColors()) { Text(retailUiText(RetailUiText.Create)) }
    }
}

/**
 * A plain single-line field. Trimming and matching of its text happen in the section's filter, not
 * here.
 */
@Composable
internal fun RetailSupplierSearch(value: String, onValueChange: (String) -> Unit) {
    OutlinedTextField(
        value = value, onValueChange = onValueChange, singleLine = true, modifier = Modifier.fillMaxWidth(),
        label = { Text(localizedUiText("Название, БИН, телефон или email", "Атауы, БСН, телефон немесе email", "Name, BIN, phone or email", "Ad, BIN, telefon veya e-posta")) },
    )
}

/**
 * Two chip groups, each chip selected when its key equals the current value. Clicking reports that
 * key, so clicking the selected chip sends the same value again and nothing toggles off. The reset
 * button appears only when `hasActiveFilters` is true.
 */
@Composable
internal fun RetailSupplierFilters(
    statusFilter: String,
    onStatusFilterChange: (String) -> Unit,
    contactFilter: String,
    onContactFilterChange: (String) -> Unit,
    hasActiveFilters: Boolean,
    onResetFilters: () -> Unit,
) {
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        listOf("Все статусы", "Активные", "Заблокированные").forEach { value ->
            FilterChip(selected = statusFilter == value, onClick = { onStatusFilterChange(value) }, label = { Text(retailSupplierFilterLabel(value)) })
        }
        listOf("Все контакты", "С email", "С телефоном", "Без контактов").forEach { value ->
            FilterChip(selected = contactFilter == value, onClick = { onContactFilterChange(value) }, label = { Text(retailSupplierFilterLabel(value)) })
        }
        if (hasActiveFilters) TextButton(onClick = onResetFilters) { Text(localizedUiText("Сбросить", "Тастау", "Reset", "Sıfırla")) }
    }
}

/**
 * Keeps the four fields locally. Save trims each value and posts the counterparty with role
 * SUPPLIER. Success reports true to the caller, which closes the dialog and reloads. A failure
 * shows its message inside the dialog and leaves it open for another try.
 */
@Composable
private fun RetailSupplierDialog(ctx: RetailSectionContext, onDone: (Boolean) -> Unit) {
    val name = remember { mutableStateOf("") }
    val bin = remember { mutableStateOf("") }
    val phone = remember { mutableStateOf("") }
    val email = remember { mutableStateOf("") }
    val error = remember { mutableStateOf<String?>(null) }
    val busy = remember { mutableStateOf(false) }
    AdaptiveFormContainer(onDismissRequest = { onDone(false) }, busy = busy.value, fullHeight = false) {
        RetailDialogSurface { Column(Modifier.fillMaxWidth().padding(18.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(localizedUiText("Новый поставщик", "Жаңа жеткізуші", "New supplier", "Yeni tedarikçi"), fontWeight = FontWeight.Bold)
            // Pairs of field state and label are rendered by the same text field code, so adding a
            // field means adding one pair here and one argument to the request.
            listOf(
                name to localizedUiText("Название", "Атауы", "Name", "Ad"), bin to localizedUiText("БИН/ИИН", "БСН/ЖСН", "BIN/IIN", "BIN/IIN"),
                phone to retailUiText(RetailUiText.Phone), email to "Email",
            ).forEach { (field, label) ->
                OutlinedTextField(value = field.value, onValueChange = { field.value = it }, singleLine = true, modifier = Modifier.fillMaxWidth(), label = { Text(label) })
            }
            // Error text from the last failed save. It stays until a later save replaces it or the
            // dialog closes.
            error.value?.let { Text(it, color = retailDanger(), fontSize = 12.sp) }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = { onDone(false) }) { Text(retailUiText(RetailUiText.Cancel)) }
                // `busy` is set before the coroutine starts and disables this button, so a second
                // tap cannot send a duplicate request while one is running.
                Button(onClick = {
                    busy.value = true
                    ctx.scope.launch {
                        // Values go out trimmed and no check runs before sending. Whatever the
                        // server rejects comes back through `onFailure`.
                        ctx.api.saveCounterpartyOnline(
                            OperationUpsertCounterpartyRequest(name = name.value.trim(), role = "SUPPLIER", binOrIin = bin.value.trim(), phone = phone.value.trim(), email = email.value.trim()),
                        ).onSuccess { onDone(true) }.onFailure { error.value = it.toRetailHumanMessage(retailUiText(RetailUiText.FeedbackNeedsAttention)) }
                        // Cleared after both outcomes. After success `onDone(true)` has already
                        // asked the caller to close the dialog.
                        busy.value = false
                    }
                }, enabled = !busy.value, colors = retailPrimaryButtonColors()) { Text(retailUiText(RetailUiText.Save)) }
            }
        } }
    }
}

/** Roles a retail employee can have, as the backend stores them. */
internal val RETAIL_EMPLOYEE_ROLES = listOf("Директор", "Администратор", "Старший кассир", "Кассир", "Товаровед", "Оператор")

/** Permission keys the retail pickers offer, in the order of their labels. */
internal val RETAIL_PERMISSIONS = listOf(
    "dashboard.view", "sales.view", "sales.create", "inventory.view", "inventory.manage", "movement.view", "movement.create",
    "suppliers.view", "suppliers.manage", "reports.view", "employees.manage", "settings.manage", "integrations.manage",
)

/** What a role may do until someone changes it by hand. */
internal fun retailDefaultPermissions(role: String): List<String> = when (role.trim().lowercase()) {
    "директор", "администратор" -> RETAIL_PERMISSIONS
    "старший кассир" -> listOf("dashboard.view", "sales.view", "sales.create", "inventory.view", "reports.view")
    "кассир" -> listOf("sales.view", "sales.create", "inventory.view")
    "товаровед" -> listOf("inventory.view", "inventory.manage", "movement.view", "movement.create", "suppliers.view", "suppliers.manage")
    "оператор" -> listOf("dashboard.view", "inventory.view", "movement.view", "movement.create", "suppliers.view")
    else -> emptyList()
}

/** A Kazakhstan mobile number: +7 and ten digits, the first of them 7. */
internal fun isValidRetailPhone(value: String): Boolean = toRetailLoginPhone(value).matches(Regex("""\+77\d{9}"""))

/** What the phone field keeps of a keystroke: "+", digits and spaces, at most "+7 701 123 45 67" long. */
internal fun toRetailPhoneInput(value: String): String = value.filter { it.isDigit() || it == '+' || it == ' ' }.take(16)

/** The sign-in form of a phone: "8 701 …" and "701 …" become "+7701…". */
internal fun toRetailLoginPhone(value: String): String {
    // Only digits are kept, so spaces, dashes, brackets and any "+" are dropped before the length
    // decides the form.
    val digits = value.filter { it.isDigit() }
    return when {
        // Ten digits are taken as a number without its country code: "701 123 45 67" gives
        // "+77011234567".
        digits.length == 10 -> "+7$digits"
        // Eleven digits starting with 8 or 7 lose that first digit and get "+7": "8 701 123 45 67"
        // gives "+77011234567". Any other length just gets "+", so nine digits "701123456" give
        // "+701123456", which the phone check then rejects.
        digits.length == 11 && (digits.startsWith("8") || digits.startsWith("7")) -> "+7" + digits.drop(1)
        else -> "+$digits"
    }
}

/**
 * Both this extension and the top-level function take one String and would compile to the same JVM
 * static signature. The different JVM name keeps them apart.
 */
@JvmName("retailLoginPhoneOf")
internal fun String.toRetailLoginPhone(): String = toRetailLoginPhone(this)

/** Feedback texts that report a failure (the retail feedback's error markers). */
internal fun isRetailErrorMessage(text: String): Boolean = retailFeedbackKind(text) == RetailFeedbackKind.ERROR

/**
 * Fills gaps from the DTO. A blank position falls back to the role. Empty `branchIds` fall back to
 * a one-item list of `branchId`, or an empty list when that is blank too, so [] with "b1" gives
 * ["b1"]. A blank branch name is looked up by id in `branches`, giving "" when no branch matches.
 */
internal fun OperationUserDto.toRetailEmployee(branches: List<OperationBranchDto>): RetailEmployee = RetailEmployee(
    id = id, kind = kind, fullName = fullName, phone = phone, role = role, position = position.ifBlank { role },
    permissions = permissions, isActive = isActive, branchId = branchId, branchIds = branchIds.ifEmpty { listOfNotNull(branchId.ifBlank { null }) },
    branchName = branchName.ifBlank { branches.firstOrNull { it.id == branchId }?.name.orEmpty() }, email = email, address = address,
    mapUrl = mapUrl, latitude = latitude, longitude = longitude, passwordResetAllowed = passwordResetAllowed,
)

/**
 * Matching ignores case, so a stored "кассир" still highlights "Кассир". A click always reports
 * the spelling from the role list. Picking a role does not change permissions here.
 */
@Composable
internal fun RetailRolePicker(selected: String, onSelected: (String) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(localizedUiText("Роль", "Рөл", "Role", "Rol"), color = retailTextSecondary(), fontSize = 12.sp)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            RETAIL_EMPLOYEE_ROLES.forEach { role ->
                FilterChip(selected = selected.equals(role, ignoreCase = true), onClick = { onSelected(role) }, label = { Text(retailEmployeeRoleLabel(role)) })
            }
        }
    }
}

/**
 * Chips follow the `RETAIL_PERMISSIONS` order. A click adds or removes only its own key, so keys
 * in `selected` that are not in the list are never shown yet stay in the result.
 */
@Composable
internal fun RetailPermissionPicker(selected: List<String>, onSelectedChange: (List<String>) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(localizedUiText("Права", "Құқықтар", "Permissions", "İzinler"), color = retailTextSecondary(), fontSize = 12.sp)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            RETAIL_PERMISSIONS.forEach { key ->
                FilterChip(
                    selected = key in selected,
                    onClick = { onSelectedChange(if (key in selected) selected - key else selected + key) },
                    label = { Text(retailPermissionLabel(key)) },
                )
            }
        }
    }
}

/**
 * A blank id means "all branches". With `allowAll` the All chip is selected for a blank id.
 * Without it, a blank id leaves no chip selected.
 */
@Composable
internal fun RetailBranchSelector(branches: List<OperationBranchDto>, selectedBranchId: String, allowAll: Boolean, onBranchSelect: (String) -> Unit) {
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        if (allowAll) FilterChip(selected = selectedBranchId.isBlank(), onClick = { onBranchSelect("") }, label = { Text(retailUiText(RetailUiText.All)) })
        branches.forEach { branch ->
            FilterChip(selected = branch.id == selectedBranchId, onClick = { onBranchSelect(branch.id) }, label = { Text(branch.name) })
        }
    }
}

/**
 * Edit and the attach chip are disabled while `isBusy` is true. Only branches found in
 * `availableBranches` are named, so ids missing from that list are left out of the text.
 */
@Composable
internal fun RetailEmployeeMobileCard(
    employee: RetailEmployee,
    availableBranches: List<OperationBranchDto>,
    selectedBranchId: String,
    isBusy: Boolean,
    onAttachBranch: (Boolean) -> Unit,
    onEdit: () -> Unit,
) {
    RetailCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(employee.fullName, fontWeight = FontWeight.SemiBold, color = retailTextPrimary())
                Text(
                    "${employee.phone} · ${retailEmployeeRoleLabel(employee.role)} · " +
                        (if (employee.isActive) retailUiText(RetailUiText.AccessActive) else retailUiText(RetailUiText.AccessInactive)),
                    color = retailTextSecondary(), fontSize = 12.sp,
                )
                // Branch names, then permission labels, each joined with ", " and the two groups
                // separated by " · ". An employee with neither shows just " · ".
                Text(
                    availableBranches.filter { it.id in employee.branchIds }.joinToString { it.name } + " · " +
                        employee.permissions.joinToString { retailPermissionLabel(it) },
                    color = retailTextMuted(), fontSize = 11.sp,
                )
            }
            OutlinedButton(onClick = onEdit, enabled = !isBusy) { Text(retailUiText(RetailUiText.EmployeeTitle)) }
        }
        // The attach/detach chip appears only while a branch filter is picked. Its click sends the
        // opposite of the current membership, so `true` means attach.
        if (selectedBranchId.isNotBlank()) {
            val attached = selectedBranchId in employee.branchIds
            AssistChip(
                onClick = { onAttachBranch(!attached) },
                enabled = !isBusy,
                label = {
                    Text(
                        (if (attached) localizedUiText("Открепить от ", "Ажырату: ", "Detach from ", "Ayır: ") else localizedUiText("Прикрепить к ", "Бекіту: ", "Attach to ", "Bağla: ")) +
                            availableBranches.firstOrNull { it.id == selectedBranchId }?.name.orEmpty(),
                    )
                },
            )
        }
    }
}

/** Attaches the employee to the filtered branch, or detaches them from it. */
internal fun updateEmployeeBranch(
    scope: CoroutineScope,
    api: OptioOperationsApi,
    onEmployeesChanged: (List<RetailEmployee>) -> Unit,
    branchesState: MutableState<List<OperationBranchDto>>,
    selectedBranchFilterIdState: MutableState<String>,
    isUpdatingEmployeeState: MutableState<Boolean>,
    messageState: MutableState<String>,
    employeesState: MutableState<List<RetailEmployee>>,
    employee: RetailEmployee,
    attach: Boolean,
) {
    // A blank filter means there is no branch to act on, so the call does nothing.
    val branchId = selectedBranchFilterIdState.value.ifBlank { return }
    // Only one branch update runs at a time; a tap while one is in flight is ignored. The flag is
    // set just before the launch and handed to the request helper.
    if (isUpdatingEmployeeState.value) return
    // `distinct` stops an already attached branch from being added twice. Detaching "b2" from
    // ["b1","b2"] leaves ["b1"].
    val next = if (attach) (employee.branchIds + branchId).distinct() else employee.branchIds - branchId
    // Detaching the last branch, such as "b1" from ["b1"], would leave an empty list. It is
    // refused with a message and no request is sent.
    if (next.isEmpty()) {
        messageState.value = retailUiText(RetailUiText.EmployeeBranchChangeFailed)
        return
    }
    isUpdatingEmployeeState.value = true
    scope.launch {
        updateEmployeeBranchRequest(api, employee, next, onEmployeesChanged, attach, employeesState, branchesState, messageState, isUpdatingEmployeeState)
    }
}

/**
 * The feedback is cleared before the employee is set, so the access dialog, which treats a blank
 * feedback as none, does not open with the previous employee's message.
 */
internal fun openEmployeeEditor(
    editEmployeeFeedbackState: MutableState<String>,
    editingEmployeeState: MutableState<RetailEmployee?>,
    employee: RetailEmployee,
) {
    editEmployeeFeedbackState.value = ""
    editingEmployeeState.value = employee
}

/**
 * Loads branches and employees and lists every employee through the item builder. The branch
 * selector only chooses which branch the cards can attach to and which employees the header
 * counts. The create and access dialogs bump `reload` when something changed, which refetches both
 * lists.
 */
@Composable
internal fun RetailEmployeesSection(ctx: RetailSectionContext) {
    val employees = remember { mutableStateOf<List<RetailEmployee>>(emptyList()) }
    val branches = remember { mutableStateOf<List<OperationBranchDto>>(emptyList()) }
    val branchFilter = remember { mutableStateOf("") }
    val updating = remember { mutableStateOf(false) }
    val message = ctx.state.message
    val feedback = remember { mutableStateOf("") }
    val editing = remember { mutableStateOf<RetailEmployee?>(null) }
    val creating = remember { mutableStateOf(false) }
    val reload = remember { mutableStateOf(0) }
    LaunchedEffect(reload.value) {
        // Branches are assigned before employees are mapped because the mapping uses
        // `branches.value` to fill missing branch names. If the employee call fails, the branch
        // list is already updated.
        retailLoad {
            branches.value = ctx.api.listBranches().getOrThrow()
            employees.value = ctx.api.listCurrentOrganizationEmployees().getOrThrow().map { it.toRetailEmployee(branches.value) }
        }.onFailure { message.value = it.toRetailHumanMessage(retailUiText(RetailUiText.FeedbackNeedsAttention)) }
    }
    // Picking a branch keeps every employee listed, so each card can attach to it or detach from it.
    val visible = employees.value
    val item = RetailEmployeeItem(
        visible, ctx.scope, ctx.api, { employees.value = it }, branches, branchFilter, updating, message, employees, feedback, editing,
    )
    LazyColumn(Modifier.fillMaxSize().padding(8.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The count covers employees attached to the selected branch, or all of them when
                // no branch is picked, even though the list below always shows everyone.
                Text(retailUiText(RetailUiText.EmployeeTitle) + " · ${visible.count { branchFilter.value.isBlank() || branchFilter.value in it.branchIds }}", Modifier.weight(1f), fontWeight = FontWeight.Bold, color = retailTextPrimary())
                if (ctx.access.canManageEmployees) Button(onClick = { creating.value = true }, colors = retailPrimaryButtonColors()) { Text(retailUiText(RetailUiText.NewEmployee)) }
            }
            RetailBranchSelector(branches.value, branchFilter.value, allowAll = true) { branchFilter.value = it }
        }
        // Items are addressed by index into `visible`. Keys come from each employee's id and
        // content types from the helper given `RetailEmployeeNoKey`.
        items(
            count = visible.size,
            key = RetailEmployeeKeyFunction({ (it as RetailEmployee).id }, visible),
            contentType = RetailEmployeeContentTypeFunction(RetailEmployeeNoKey, visible),
        ) { index -> item(this, index) }
    }
    // The dialog receives the branches loaded so far, and only a successful creation triggers a
    // reload.
    if (creating.value) RetailEmployeeCreateDialog(ctx, branches.value) { created ->
        creating.value = false
        if (created) reload.value += 1
    }
    // The access dialog is shown while an employee is being edited. Closing clears `editing`, and
    // a change triggers a reload.
    editing.value?.let { employee ->
        RetailEmployeeAccessDialog(ctx, employee, feedback) { changed ->
            editing.value = null
            if (changed) reload.value += 1
        }
    }
}

/**
 * Registers a new employee from the dialog content's request. Its result is reported to the caller
 * through `onDone`.
 */
@Composable
private fun RetailEmployeeCreateDialog(ctx: RetailSectionContext, branches: List<OperationBranchDto>, onDone: (Boolean) -> Unit) {
    // The starting branch is the profile's branch, else the first loaded branch, else "". It is
    // computed once, so branches that arrive later do not change it.
    val branchId = remember { mutableStateOf(ctx.profile.branchId.orEmpty().ifBlank { branches.firstOrNull()?.id.orEmpty() }) }
    val fullName = remember { mutableStateOf("") }
    val phone = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val position = remember { mutableStateOf("Кассир") }
    // Starts with the cashier's defaults, ["sales.view", "sales.create", "inventory.view"],
    // matching the starting position.
    val permissions = remember { mutableStateOf(retailDefaultPermissions("Кассир")) }
    val saving = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    AdaptiveFormContainer(onDismissRequest = { onDone(false) }, busy = saving.value) {
        RetailDialogSurface(Modifier.heightIn(max = 700.dp)) {
            RetailEmployeeCreateDialogContent(
                OptioStrings.currentLanguage, error.value, branches, branchId, fullName, phone, password, position, permissions, saving.value,
                onDismiss = { onDone(false) },
                onCreate = { request ->
                    saving.value = true
                    error.value = null
                    ctx.scope.launch {
                        // On success the shared message shows the login hint with the phone the
                        // server returned, and the dialog closes with a reload. On failure the
                        // error stays inside the dialog.
                        ctx.api.registerEmployee(request).onSuccess {
                            ctx.state.message.value = retailUiText(RetailUiText.EmployeeLoginHint) + ": ${it.phone}"
                            onDone(true)
                        }.onFailure { error.value = it.toRetailHumanMessage(retailUiText(RetailUiText.FeedbackNeedsAttention)) }
                        // Cleared after both outcomes, which re-enables the form when it is still
                        // open.
                        saving.value = false
                    }
                },
            )
        }
    }
}

/**
 * Every field is seeded from the employee once, when the dialog enters composition. Save sends the
 * profile and then the access in sequence. Password reset is a separate request that reports
 * through the shared `feedback` state.
 */
@Composable
private fun RetailEmployeeAccessDialog(ctx: RetailSectionContext, employee: RetailEmployee, feedback: MutableState<String>, onDone: (Boolean) -> Unit) {
    val saving = remember { mutableStateOf(false) }
    val fullName = remember { mutableStateOf(employee.fullName) }
    // The phone is passed through the input filter, so only "+", digits and spaces of the stored
    // number are shown, at most 16 characters.
    val phone = remember { mutableStateOf(toRetailPhoneInput(employee.phone)) }
    // Seeded from `role`, not from `position`, so the role picker starts on the stored role.
    val position = remember { mutableStateOf(employee.role) }
    val permissions = remember { mutableStateOf(employee.permissions) }
    val resetExpanded = remember { mutableStateOf(false) }
    val newPassword = remember { mutableStateOf("") }
    val active = remember { mutableStateOf(employee.isActive) }
    // A blank shared feedback is passed on as null, meaning no message is shown.
    val content = RetailEmployeeAccessDialogContent(
        OptioStrings.currentLanguage, feedback.value.ifBlank { null }, saving.value, fullName, phone, position, permissions, employee,
        resetExpanded, newPassword,
        onResetPassword = { password ->
            saving.value = true
            ctx.scope.launch {
                // Success collapses the reset area and shows the confirmation in the feedback. A
                // failure without a readable message falls back to the "reset not allowed" text.
                ctx.api.resetEmployeePassword(employee.id, OperationResetUserPasswordRequest(password))
                    .onSuccess { resetExpanded.value = false; feedback.value = localizedUiText("Пароль изменён", "Құпиясөз өзгертілді", "Password changed", "Şifre değiştirildi") }
                    .onFailure { feedback.value = it.toRetailHumanMessage(retailUiText(RetailUiText.PasswordResetNotAllowed)) }
                saving.value = false
            }
        },
        isActive = active,
        onDismiss = { onDone(false) },
        onSave = { profile, access ->
            saving.value = true
            ctx.scope.launch {
                // The profile is saved first. If it fails the access request is not sent, but if
                // the access request fails the profile change is already stored.
                retailLoad {
                    ctx.api.updateEmployeeProfile(employee.id, profile).getOrThrow()
                    // Branch fields are overwritten with the employee's current ones, so this
                    // dialog never changes branch membership; only the card's attach and detach
                    // do.
                    ctx.api.updateEmployeeAccess(employee.id, access.copy(branchId = employee.branchId, branchIds = employee.branchIds)).getOrThrow()
                }.onSuccess {
                    // `it` is the value of the block's last call, the access update. Its name
                    // starts the confirmation in the shared message.
                    ctx.state.message.value = it.fullName + ": " + localizedUiText("изменения сохранены", "өзгерістер сақталды", "changes saved", "değişiklikler kaydedildi")
                    onDone(true)
                }.onFailure { feedback.value = it.toRetailHumanMessage(retailUiText(RetailUiText.EmployeeBranchChangeFailed)) }
                // Reset on both outcomes. On failure the dialog stays open with the error in the
                // feedback.
                saving.value = false
            }
        },
    )
    // The dialog surface is capped at 720 dp and the container gets the saving flag.
    AdaptiveFormContainer(onDismissRequest = { onDone(false) }, busy = saving.value) {
        RetailDialogSurface(Modifier.heightIn(max = 720.dp)) { content(this) }
    }
}
