/*
 * Screen root of the employee registry (Screen.Employees, menu "em"): it owns the registry's state
 * (employees, branches, filters, sort, selection) and composes DesktopEmployeesPresentationContent,
 * a side card of the selected employee (edit, switch off/on) and the employee form of the partners
 * pieces (EmployeeFormSectionContent, EmployeeFormAccessSectionContent) for a new employee or an
 * edit. EmployeeFormState checks the form and sends it; the screen reloads the list after a write.
 */
package kz.torvelia.core.main_utils.employees

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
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
import androidx.compose.ui.window.Dialog
import kotlinx.coroutines.launch
import kz.torvelia.core.formatPlatformDateTime
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.main_utils.access.EmployeeAccessFilter
import kz.torvelia.core.main_utils.access.accessText
import kz.torvelia.core.main_utils.access.defaultPermissionsForRole
import kz.torvelia.core.main_utils.partners.EmployeeFormAccessSectionContent
import kz.torvelia.core.main_utils.partners.EmployeeFormSectionContent
import kz.torvelia.core.main_utils.partners.EmployeeSelector
import kz.torvelia.core.main_utils.partners.PartnerTableColumn
import kz.torvelia.core.main_utils.partners.PartnerTableSort
import kz.torvelia.core.main_utils.partners.components.OdoTextField
import kz.torvelia.core.main_utils.table.rememberPersonalTableView
import kz.torvelia.core.operations.OperationBranchDto
import kz.torvelia.core.operations.OperationRegisterEmployeeRequest
import kz.torvelia.core.operations.OperationUpdateEmployeeAccessRequest
import kz.torvelia.core.operations.OperationUpdateEmployeeProfileRequest
import kz.torvelia.core.operations.OperationUserDto
import kz.torvelia.core.operations.OperationsBootstrapCache
import kz.torvelia.core.operations.OptioOperationsApi
import kz.torvelia.core.operations.WorkspaceRefreshSignal
import kz.torvelia.core.theme.optioColors

/**
 * The employee form's values and checks. A new employee gets the default permissions of the chosen
 * role and the chosen branch; an edit sends the name, phone and email only. The field errors are
 * set by submit and shown until the next submit.
 */
internal class EmployeeFormState(val editing: OperationUserDto?) {
    /**
     * The form fields are seeded from the employee being edited, or start empty for a new one.
     * They are MutableState so the partners form sections can read and write them directly.
     */
    val fullName = mutableStateOf(editing?.fullName.orEmpty())
    val phone = mutableStateOf(editing?.phone.orEmpty())
    val email = mutableStateOf(editing?.email.orEmpty())
    /**
     * The password always starts empty, even when editing. The dialog shows it only for a new
     * employee, and only registerEmployee sends it.
     */
    val password = mutableStateOf("")
    /**
     * Role and branch are filled from the edited employee too. submit ignores them on an edit,
     * because updateEmployeeProfile gets only name, phone and email.
     */
    val role = mutableStateOf(editing?.role.orEmpty())
    val branchId = mutableStateOf(editing?.branchId.orEmpty())
    val branchName = mutableStateOf(editing?.branchName.orEmpty())
    /**
     * These hold the open or closed state of the role and branch drop-downs. They are handed to
     * EmployeeFormAccessSectionContent.
     */
    val roleExpanded = mutableStateOf(false)
    val branchExpanded = mutableStateOf(false)
    /**
     * The error flags are Compose state, so the dialog redraws as soon as validate sets them. Each
     * flag stays as it was until the next validate call.
     */
    var fullNameError by mutableStateOf(false)
    var phoneError by mutableStateOf(false)
    var roleError by mutableStateOf(false)
    var branchError by mutableStateOf(false)
    var emailError by mutableStateOf(false)
    /**
     * While saving is true, the dialog's buttons are disabled and an outside dismiss is ignored.
     * This keeps a second submit from starting while one is in flight.
     */
    var saving by mutableStateOf(false)
    /**
     * This holds the backend failure text shown in the dialog. It is cleared at the start of each
     * send.
     */
    var error by mutableStateOf<String?>(null)

    /** Checks the fields (a phone needs 11 digits, +7 …) and returns whether the form may be sent. */
    fun validate(branches: List<OperationBranchDto>): Boolean {
        // Only digits are kept, so formatting is ignored. For example, "+7 (701) 123-45-67"
        // becomes "77011234567": 11 digits starting with 7, which passes.
        val digits = phone.value.filter { it.isDigit() }
        fullNameError = fullName.value.isBlank()
        // Exactly 11 digits are required, and a leading 7 or 8 is accepted. So "8 701 123 45 67"
        // passes, while a 10-digit "7011234567" fails.
        phoneError = digits.length != 11 || !(digits.startsWith("7") || digits.startsWith("8"))
        emailError = email.value.isNotBlank() && !Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email.value)
        // Role is required only for a new employee; an edit never sets roleError.
        roleError = editing == null && role.value.isBlank()
        // Branch is required only for a new employee, and only when at least one active branch
        // exists. With no active branches, a blank branch passes.
        branchError = editing == null && branchId.value.isBlank() && branches.any { it.isActive }
        // All five flags are computed before this line, so every invalid field is marked at once,
        // not just the first one found.
        return !(fullNameError || phoneError || emailError || roleError || branchError)
    }

    /** Sends the form when it passes the checks; the failure text of the backend stays in error. */
    suspend fun submit(api: OptioOperationsApi, branches: List<OperationBranchDto>): Result<OperationUserDto>? {
        // A failed check returns null rather than a failed Result. The caller's ?.onSuccess then
        // does nothing, and the field errors alone tell the user what to fix.
        if (!validate(branches)) return null
        // saving is raised before the suspending call and lowered after it returns. This brackets
        // the whole request.
        saving = true
        error = null
        // The name is trimmed, but phone and email go to the backend as typed. branchIds gets the
        // single chosen branch, or is empty when none was picked: "b1" gives ["b1"], and a blank
        // branch gives [].
        val result = if (editing == null) {
            api.registerEmployee(
                OperationRegisterEmployeeRequest(
                    fullName = fullName.value.trim(), phone = phone.value, email = email.value, password = password.value,
                    role = role.value, permissions = defaultPermissionsForRole(role.value), branchId = branchId.value,
                    branchIds = listOfNotNull(branchId.value.ifBlank { null }),
                ),
            )
        } else {
            // An edit sends only the profile fields. Role, branch and password changes made in the
            // form are not sent here.
            api.updateEmployeeProfile(editing.id, OperationUpdateEmployeeProfileRequest(fullName.value.trim(), phone.value, email.value))
        }
        saving = false
        // On failure the message stays in error for the dialog, and the Result is still returned.
        // The caller then skips its success branch.
        result.onFailure { error = it.message }
        return result
    }
}

/** Switches an employee off, or on again, keeping the rest of their access. */
internal suspend fun setEmployeeActive(api: OptioOperationsApi, employee: OperationUserDto, active: Boolean): Result<OperationUserDto> =
    api.updateEmployeeAccess(
        employeeId = employee.id,
        request = OperationUpdateEmployeeAccessRequest(
            role = employee.role, position = employee.position, permissions = employee.permissions,
            isActive = active, branchId = employee.branchId,
        ),
    )

/**
 * Holds all registry state in remembered Compose state. It loads employees and branches through
 * reload, filters and sorts them for the table, and opens the details card and form dialog. The
 * default api is remembered, so recompositions reuse one instance.
 */
@Composable
fun EmployeesScreen(api: OptioOperationsApi = remember { OptioOperationsApi() }) {
    val colors = optioColors()
    val scope = rememberCoroutineScope()
    var employees by remember { mutableStateOf(emptyList<OperationUserDto>()) }
    var branches by remember { mutableStateOf(emptyList<OperationBranchDto>()) }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    var message by remember { mutableStateOf("") }
    var search by remember { mutableStateOf("") }
    var roleFilter by remember { mutableStateOf("") }
    var statusFilter by remember { mutableStateOf(EmployeeAccessFilter.All) }
    var branchFilter by remember { mutableStateOf("") }
    val roleFilterOpen = remember { mutableStateOf(false) }
    val branchFilterOpen = remember { mutableStateOf(false) }
    // Sorting starts on the full-name column. onSortChange replaces the value with sort.next for
    // the clicked column.
    var sort by remember { mutableStateOf(PartnerTableSort(PartnerTableColumn.FullName, true)) }
    // The selection is kept as an id, not an object. After a reload, selected is looked up again
    // in the fresh list, so the card shows current data.
    var selectedId by remember { mutableStateOf<String?>(null) }
    // A null value means the dialog is closed. A non-null state is either a new form (editing
    // null) or an edit form.
    var form by remember { mutableStateOf<EmployeeFormState?>(null) }
    // The personal table view is keyed "employees" and built from employeeTableColumns.
    val tableView = rememberPersonalTableView("employees", employeeTableColumns())

    // Employees and then branches are fetched one after the other in the screen's scope. Only the
    // employee call sets or clears error; a failed branch call keeps the previous branches.
    // loading drops only after both calls return.
    fun reload() {
        scope.launch {
            loading = true
            api.listCurrentOrganizationEmployees().onSuccess { employees = it; error = null }.onFailure { error = it.message }
            api.listBranches().onSuccess { branches = it }
            loading = false
        }
    }
    // The effect is keyed on the latest value of the refresh signal. It runs reload on first
    // composition, and again whenever that signal or the api changes.
    LaunchedEffect(api, WorkspaceRefreshSignal.events.collectAsState().value) { reload() }

    // All converted rows are kept apart from the filtered ones. The table uses them to tell an
    // empty registry from an empty filter result.
    val all = employees.map { it.toEmployeeCounterparty() }
    val query = search.trim().lowercase()
    // The filters are combined with AND. Search matches a lowercase substring of name, phone or
    // email. The branch filter accepts either a match in the user's branchIds or the row's own
    // branchId.
    val visible = all.filter { row ->
        val user = employees.first { it.id == row.id }
        (query.isBlank() || listOf(row.fullName, row.phone, row.email).any { it.lowercase().contains(query) }) &&
            (roleFilter.isBlank() || row.role == roleFilter) &&
            (branchFilter.isBlank() || branchFilter in user.branchIds || row.branchId == branchFilter) &&
            when (statusFilter) {
                // The status chips map onto isActive: All keeps every row, Active keeps isActive,
                // and Blocked keeps the rest.
                EmployeeAccessFilter.All -> true
                EmployeeAccessFilter.Active -> user.isActive
                EmployeeAccessFilter.Blocked -> !user.isActive
            }
    }.sortedForEmployees(sort)
    // This is null when nothing is selected or the id is no longer in the list; the details card
    // is then hidden.
    val selected = employees.firstOrNull { it.id == selectedId }

    Column(Modifier.fillMaxSize().background(colors.appBackground).padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(accessText("Сотрудники"), color = colors.textPrimary, fontSize = 20.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
            // This always opens a fresh form with no employee being edited, so the password and
            // access fields are shown.
            Button(onClick = { form = EmployeeFormState(null) }, modifier = Modifier.testTag("employeesAdd")) {
                Text(localizedUiText("Добавить сотрудника", "Қызметкер қосу", "Add employee", "Çalışan ekle"))
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            OutlinedTextField(
                value = search, onValueChange = { search = it }, singleLine = true,
                label = { Text(accessText("Поиск по имени, телефону или роли")) }, modifier = Modifier.weight(1f).testTag("employeesSearch"),
            )
            Column(Modifier.width(180.dp)) {
                // Role options start with a blank "all roles" entry. Then come the distinct roles
                // found in the loaded employees, sorted, so only roles in use can be chosen.
                EmployeeSelector(
                    label = accessText("Роль"), value = roleFilter.ifBlank { accessText("Все роли") }, expanded = roleFilterOpen.value,
                    onExpandedChange = { roleFilterOpen.value = it },
                    options = listOf("" to accessText("Все роли")) + employees.map { it.role }.distinct().sorted().map { it to accessText(it) },
                    onSelect = { roleFilter = it },
                )
            }
            Column(Modifier.width(180.dp)) {
                // The label shows the chosen branch's name. It falls back to the "all branches"
                // text when the id is blank or matches no loaded branch.
                EmployeeSelector(
                    label = accessText("Филиал"), value = branches.firstOrNull { it.id == branchFilter }?.name ?: accessText("Все филиалы"),
                    expanded = branchFilterOpen.value, onExpandedChange = { branchFilterOpen.value = it },
                    options = listOf("" to accessText("Все филиалы")) + branches.map { it.id to it.name },
                    onSelect = { branchFilter = it },
                )
            }
            // Only the chip whose value equals statusFilter is drawn as selected; clicking a chip
            // replaces the filter.
            listOf(EmployeeAccessFilter.All to "Все", EmployeeAccessFilter.Active to "Активные", EmployeeAccessFilter.Blocked to "Заблокированные").forEach { (value, title) ->
                FilterChip(selected = statusFilter == value, onClick = { statusFilter = value }, label = { Text(accessText(title)) })
            }
        }
        // The message stays on screen until the next toggle or save overwrites it.
        if (message.isNotBlank()) Text(message, color = colors.textPrimary, modifier = Modifier.testTag("employeesMessage"))
        Row(Modifier.fillMaxWidth().weight(1f), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            Surface(Modifier.weight(1f).fillMaxHeight(), shape = RoundedCornerShape(12.dp), color = colors.panel, border = BorderStroke(1.dp, colors.border)) {
                BoxWithConstraints {
                    // dataNotice picks the text for the table's empty state. activeBranchId is
                    // empty unless the bootstrap cache holds fresh data.
                    DesktopEmployeesPresentationContent(
                        tableView = tableView, colors = colors, sort = sort, onSortChange = { sort = sort.next(it) },
                        loading = loading, visibleItems = visible, error = error, onRefresh = ::reload,
                        dataNotice = if (all.isEmpty()) accessText("Сотрудников пока нет") else accessText("По фильтру ничего не найдено"),
                        employeesById = employees.associateBy { it.id },
                        activeBranchId = OperationsBootstrapCache.currentDataIfFresh()?.activeBranchId.orEmpty(),
                        selectedEmployeeId = selectedId, onSelectedEmployeeChange = { selectedId = it }, allEmployees = all,
                    )
                }
            }
            // The card is composed only while the selected id resolves to a loaded employee.
            selected?.let { employee ->
                EmployeeDetailsCard(
                    employee = employee, branches = branches,
                    onEdit = { form = EmployeeFormState(employee) },
                    onToggleActive = {
                        scope.launch {
                            // The request asks for the opposite of the employee's current state,
                            // keeping role, position, permissions and branch.
                            setEmployeeActive(api, employee, !employee.isActive)
                                .onSuccess {
                                    // The message is built from the returned employee's isActive,
                                    // not from the requested value.
                                    message = if (it.isActive) {
                                        localizedUiText("Сотрудник включён: {name}", "Қызметкер қосылды: {name}", "Employee switched on: {name}", "Çalışan etkinleştirildi: {name}", "name" to it.fullName)
                                    } else {
                                        localizedUiText("Сотрудник отключён: {name}", "Қызметкер өшірілді: {name}", "Employee switched off: {name}", "Çalışan devre dışı: {name}", "name" to it.fullName)
                                    }
                                    // A reload after a successful toggle refreshes the table and
                                    // the card from the backend.
                                    reload()
                                }
                                .onFailure { message = accessText("Ошибка: {error}", "error" to (it.message ?: accessText("сервер недоступен"))) }
                        }
                    },
                    onClose = { selectedId = null },
                )
            }
        }
    }

    // The dialog lives outside the Column, so it draws over the whole screen while form is
    // non-null.
    form?.let { state ->
        EmployeeFormDialog(
            state = state, branches = branches, onDismiss = { form = null },
            onSubmit = {
                scope.launch {
                    // A null from submit (failed checks) or a failed Result leaves the dialog open
                    // with its errors. On success, the dialog closes, the saved employee is
                    // selected so its card opens, and the list reloads.
                    state.submit(api, branches)?.onSuccess {
                        form = null
                        selectedId = it.id
                        message = localizedUiText("Сотрудник сохранён: {name}", "Қызметкер сақталды: {name}", "Employee saved: {name}", "Çalışan kaydedildi: {name}", "name" to it.fullName)
                        reload()
                    }
                }
            },
        )
    }
}

/**
 * Shows one employee's fields read-only, with edit, switch and close actions that call back into
 * EmployeesScreen.
 */
@Composable
private fun EmployeeDetailsCard(
    employee: OperationUserDto,
    branches: List<OperationBranchDto>,
    onEdit: () -> Unit,
    onToggleActive: () -> Unit,
    onClose: () -> Unit,
) {
    val colors = optioColors()
    Surface(Modifier.width(320.dp).fillMaxHeight(), shape = RoundedCornerShape(12.dp), color = colors.panel, border = BorderStroke(1.dp, colors.border)) {
        Column(Modifier.padding(16.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(employee.fullName, color = colors.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                TextButton(onClick = onClose) { Text("✕") }
            }
            Text("${accessText("Телефон / логин")}: ${employee.phone}", color = colors.textSecondary)
            if (employee.email.isNotBlank()) Text("Email: ${employee.email}", color = colors.textSecondary)
            Text("${accessText("Роль")}: ${accessText(employee.role)}", color = colors.textSecondary)
            // Branch ids with no matching loaded branch are dropped. When no names remain, the
            // line shows the whole-organization text instead.
            val branchNames = employee.branchIds.mapNotNull { id -> branches.firstOrNull { it.id == id }?.name }
            Text("${accessText("Филиалы")}: ${branchNames.joinToString().ifBlank { accessText("Вся организация") }}", color = colors.textSecondary)
            // An employee without lastLoginAt shows the no-logins text; otherwise the timestamp is
            // formatted by formatPlatformDateTime.
            Text("${accessText("Последний вход")}: ${employee.lastLoginAt?.let(::formatPlatformDateTime) ?: accessText("нет входов")}", color = colors.textSecondary)
            // Status text and colour follow isActive: success colour when active, danger colour
            // when blocked.
            Text(
                accessText(if (employee.isActive) "Активен" else "Заблокирован"),
                color = if (employee.isActive) colors.success else colors.danger, modifier = Modifier.testTag("employeeStatus"),
            )
            OutlinedButton(onClick = onEdit, modifier = Modifier.fillMaxWidth().testTag("employeeEdit")) {
                Text(localizedUiText("Редактировать", "Өңдеу", "Edit", "Düzenle"))
            }
            // The button label names the action the toggle will take, the opposite of the current
            // state.
            OutlinedButton(onClick = onToggleActive, modifier = Modifier.fillMaxWidth().testTag("employeeToggleActive")) {
                Text(
                    if (employee.isActive) localizedUiText("Деактивировать", "Өшіру", "Deactivate", "Devre dışı bırak")
                    else localizedUiText("Активировать", "Қосу", "Activate", "Etkinleştir"),
                )
            }
        }
    }
}

/**
 * Lays out the form for a new employee or an edit. It binds the fields straight to the state's
 * MutableState values, and leaves sending to the onSubmit callback.
 */
@Composable
private fun EmployeeFormDialog(
    state: EmployeeFormState,
    branches: List<OperationBranchDto>,
    onDismiss: () -> Unit,
    onSubmit: () -> Unit,
) {
    val colors = optioColors()
    // Clicking outside or pressing back closes the dialog only when no save is running.
    Dialog(onDismissRequest = { if (!state.saving) onDismiss() }) {
        Surface(Modifier.width(520.dp), shape = RoundedCornerShape(16.dp), color = colors.card) {
            Column(Modifier.padding(20.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(
                    if (state.editing == null) localizedUiText("Новый сотрудник", "Жаңа қызметкер", "New employee", "Yeni çalışan")
                    else accessText("Профиль сотрудника"),
                    color = colors.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.SemiBold,
                )
                // EmployeeFormSectionContent returns a content block that is run here with this
                // Column as its receiver.
                EmployeeFormSectionContent(state.fullNameError, state.phoneError, state.fullName, state.phone)(this)
                // A new employee gets a temporary password and the access section (role, branch,
                // email). An edit gets only the email field.
                if (state.editing == null) {
                    OdoTextField(
                        value = state.password.value, onValueChange = { state.password.value = it },
                        label = localizedUiText("Временный пароль", "Уақытша құпиясөз", "Temporary password", "Geçici şifre"), isRequired = true,
                    )
                    // The branch is left unlocked and has no preset, so the user must pick it. The
                    // section writes role, branch id, branch name and email back into the form
                    // state.
                    EmployeeFormAccessSectionContent(
                        roleError = state.roleError, lockBranch = false, initialBranchId = "", effectiveBranchName = state.branchName.value,
                        colors = colors, branches = branches, branchIdState = state.branchId, branchNameState = state.branchName,
                        branchError = state.branchError, emailError = state.emailError, roleState = state.role,
                        roleExpandedState = state.roleExpanded, branchExpandedState = state.branchExpanded, emailState = state.email,
                    ).invoke(this)
                } else {
                    // In edit mode, spaces are stripped from the email as it is typed, so the
                    // value checked by validate has no leading or trailing spaces.
                    OdoTextField(value = state.email.value, onValueChange = { state.email.value = it.trim() }, label = "Email")
                }
                state.error?.let { Text(it, color = colors.danger, modifier = Modifier.testTag("employeeFormError")) }
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End)) {
                    // Both buttons are disabled during saving, matching the dismiss guard above.
                    TextButton(onClick = onDismiss, enabled = !state.saving) { Text(localizedUiText("Отмена", "Болдырмау", "Cancel", "İptal")) }
                    Button(onClick = onSubmit, enabled = !state.saving, modifier = Modifier.testTag("employeeFormSave")) {
                        Text(localizedUiText("Сохранить", "Сақтау", "Save", "Kaydet"))
                    }
                }
            }
        }
    }
}
