/*
 * The access center: the screen root that owns the state the access pieces share (the employee
 * picker, AccessRolesEmployeesItem, and the editor, AccessRolesItemContent) and the helpers those
 * pieces call. refreshEmployees reloads branches, warehouses, outlets and employees and applies
 * the selected employee to the form; refreshSecuritySessions reloads the organization's sessions
 * and devices; applyBranchAccess keeps the branch choice and the resources inside it in step;
 * defaultPermissionsForRole and normalizedPermissionsForRole read the role rules of RoleAccessPolicy.
 */
package kz.torvelia.core.main_utils.access

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kz.torvelia.core.access.OptioPermissions
import kz.torvelia.core.access.hasOptioPermission
import kz.torvelia.core.access.toOptioUiRole
import kz.torvelia.core.operations.OperationBranchDto
import kz.torvelia.core.operations.OperationCounterpartyDto
import kz.torvelia.core.operations.OperationScopedRoleAssignmentRequest
import kz.torvelia.core.operations.OperationSecuritySessionManagementDto
import kz.torvelia.core.operations.OperationUserDto
import kz.torvelia.core.operations.OperationWarehouseDto
import kz.torvelia.core.operations.OptioOperationsApi
import kz.torvelia.core.theme.optioColors
import kz.torvelia.core.utils.model.data.UserProfile

/** The permissions a role holds when nothing is set explicitly, as RoleAccessPolicy grants them. */
internal fun defaultPermissionsForRole(role: String): List<String> {
    // The throwaway profile carries the role as both its UI role and its sub-role, with no access
    // role and no explicit permissions, so each check reflects what the role alone grants. The
    // result keeps the order of OptioPermissions.all.
    val profile = UserProfile(role = role.toOptioUiRole(), subRole = role, accessRole = null)
    return OptioPermissions.all.filter { profile.hasOptioPermission(it) }
}

/** The chosen permissions the role may hold: RoleAccessPolicy's rule for an authoritative list. */
internal fun normalizedPermissionsForRole(role: String, permissions: Set<String>): Set<String> {
    // Unlike defaultPermissionsForRole, this profile carries the chosen set itself, flagged
    // authoritative. Each permission is therefore judged under that rule and not only from the
    // role's defaults.
    val profile = UserProfile(
        role = role.toOptioUiRole(), subRole = role, accessRole = null,
        permissions = permissions.toList(), permissionsAuthoritative = true,
    )
    // Only members of the input set can come out, so an empty set gives an empty result. For
    // example, {A, B} where only A passes the check gives {A}.
    return permissions.filter { profile.hasOptioPermission(it) }.toSet()
}

/** Writes one employee's saved access into the form states; the touched flags start clear. */
internal fun applyEmployee(
    selectedEmployeeIdDelegate: MutableState<String>,
    selectedRoleDelegate: MutableState<String>,
    selectedPermissionsDelegate: MutableState<Set<String>>,
    selectedBranchIdDelegate: MutableState<String>,
    selectedBranchIdsDelegate: MutableState<Set<String>>,
    selectedWarehouseIdsDelegate: MutableState<Set<String>>,
    selectedOutletIdsDelegate: MutableState<Set<String>>,
    selectedScopedRolesDelegate: MutableState<List<OperationScopedRoleAssignmentRequest>>,
    employeeProfileStatusDelegate: MutableState<String>,
    userAccountStatusDelegate: MutableState<String>,
    warehouseAccessTouchedDelegate: MutableState<Boolean>,
    outletAccessTouchedDelegate: MutableState<Boolean>,
    isActiveDelegate: MutableState<Boolean>,
    employee: OperationUserDto,
) {
    // The list fields become sets, so a duplicate id from the server collapses into one entry.
    selectedEmployeeIdDelegate.value = employee.id
    selectedRoleDelegate.value = employee.role
    selectedPermissionsDelegate.value = employee.permissions.toSet()
    selectedBranchIdDelegate.value = employee.branchId
    selectedBranchIdsDelegate.value = employee.branchIds.toSet()
    selectedWarehouseIdsDelegate.value = employee.warehouseIds.toSet()
    selectedOutletIdsDelegate.value = employee.assignedOutletIds.toSet()
    // Each scoped role is rebuilt field by field as a request object, which is the shape the form
    // state holds. Edits then change these copies rather than the employee's own list.
    selectedScopedRolesDelegate.value = employee.scopedRoles.map {
        OperationScopedRoleAssignmentRequest(it.roleId, it.roleKey, it.branchId, it.warehouseId, it.isActive)
    }
    employeeProfileStatusDelegate.value = employee.employeeProfileStatus
    userAccountStatusDelegate.value = employee.userAccountStatus
    // Both flags are reset, so a freshly applied employee starts with unedited warehouse and
    // outlet choices.
    warehouseAccessTouchedDelegate.value = false
    outletAccessTouchedDelegate.value = false
    isActiveDelegate.value = employee.isActive
}

/**
 * Sets the chosen branches (a scoped caller keeps only its own) and the primary one: the given id,
 * else the current primary while it stays chosen, else the first chosen. Warehouses and outlets of
 * branches no longer chosen drop out of the selection; no branch at all means the whole organization.
 */
internal fun applyBranchAccess(
    scopedBranchId: String?,
    selectedBranchId: MutableState<String>,
    selectedBranchIds: MutableState<Set<String>>,
    warehouses: MutableState<List<OperationWarehouseDto>>,
    outlets: MutableState<List<OperationCounterpartyDto>>,
    selectedWarehouseIds: MutableState<Set<String>>,
    selectedOutletIds: MutableState<Set<String>>,
    nextBranchIds: Set<String>,
    primaryBranchId: String? = null,
) {
    // A scoped caller is pinned to its one branch whatever nextBranchIds holds. For example, scope
    // "b1" with next {b2, b3} gives {b1}.
    val branchIds = scopedBranchId?.let { setOf(it) } ?: nextBranchIds
    selectedBranchIds.value = branchIds
    // Example: unscoped, no primaryBranchId, current primary "b2", next {b1, b3}. Since b2 is no
    // longer chosen, the primary becomes b1, the first in set order. An empty choice gives "".
    selectedBranchId.value = when {
        scopedBranchId != null -> scopedBranchId
        primaryBranchId != null -> primaryBranchId
        selectedBranchId.value in branchIds -> selectedBranchId.value
        else -> branchIds.firstOrNull().orEmpty()
    }
    // An empty branch set skips pruning, so warehouse and outlet selections stay as they were when
    // access covers the whole organization.
    if (branchIds.isNotEmpty()) {
        // Resources with a blank branchId are kept under any branch choice.
        val warehouseIds = warehouses.value.filter { it.branchId.isBlank() || it.branchId in branchIds }.map { it.id }.toSet()
        val outletIds = outlets.value.filter { it.branchId.isBlank() || it.branchId in branchIds }.map { it.id }.toSet()
        // Intersection only removes ids and never adds the new branches' resources. For example,
        // {w1, w2} with w2 in a dropped branch becomes {w1}. Ids missing from the loaded lists
        // also drop out.
        selectedWarehouseIds.value = selectedWarehouseIds.value intersect warehouseIds
        selectedOutletIds.value = selectedOutletIds.value intersect outletIds
    }
}

/** Reloads the organization's sessions, mobile devices and sign-in history. */
internal fun CoroutineScope.refreshSecuritySessions(
    api: OptioOperationsApi,
    securitySessionsState: MutableState<OperationSecuritySessionManagementDto?>,
    messageState: MutableState<String>,
) {
    // The work runs in its own coroutine, so the caller returns at once and the states change
    // later.
    launch {
        api.getSecuritySessions()
            .onSuccess { securitySessionsState.value = it }
            .onFailure {
                // The error text is substituted for {error}; an exception without a message falls
                // back to the "server unavailable" text.
                messageState.value = accessText("Сессии/устройства не загружены: {error}", "error" to (it.message ?: accessText("сервер недоступен")))
            }
    }
}

/** True without a scope, or when the employee works in the scope's branch. */
private fun OperationUserDto.isInBranchScope(scopedBranchId: String?): Boolean =
    scopedBranchId == null || scopedBranchId in branchIds || branchId == scopedBranchId

/**
 * Reloads branches, warehouses, outlets and employees, applies the selected employee again (or
 * the first one, of scopedBranchId's branch when given) to the form, then reloads the sessions. A
 * list that fails keeps its old value and says so in the message.
 */
internal fun refreshEmployees(
    scope: CoroutineScope,
    api: OptioOperationsApi,
    isLoadingState: MutableState<Boolean>,
    branchesState: MutableState<List<OperationBranchDto>>,
    warehousesState: MutableState<List<OperationWarehouseDto>>,
    messageState: MutableState<String>,
    outletsState: MutableState<List<OperationCounterpartyDto>>,
    employeesState: MutableState<List<OperationUserDto>>,
    selectedEmployeeIdState: MutableState<String>,
    selectedRoleState: MutableState<String>,
    selectedPermissionsState: MutableState<Set<String>>,
    selectedBranchIdState: MutableState<String>,
    selectedBranchIdsState: MutableState<Set<String>>,
    selectedWarehouseIdsState: MutableState<Set<String>>,
    selectedOutletIdsState: MutableState<Set<String>>,
    selectedScopedRolesState: MutableState<List<OperationScopedRoleAssignmentRequest>>,
    employeeProfileStatusState: MutableState<String>,
    userAccountStatusState: MutableState<String>,
    warehouseAccessTouchedState: MutableState<Boolean>,
    outletAccessTouchedState: MutableState<Boolean>,
    isActiveState: MutableState<Boolean>,
    securitySessionsState: MutableState<OperationSecuritySessionManagementDto?>,
    scopedBranchId: String? = null,
) {
    // The four loads run one after another inside this single coroutine. The function itself
    // returns as soon as the coroutine is launched.
    scope.launch {
        // The flag stays true across all four loads.
        isLoadingState.value = true
        // Each failure overwrites the same message, so when several lists fail only the last one's
        // message stays visible.
        fun failed(text: String, error: Throwable) {
            messageState.value = accessText(text, "error" to (error.message ?: accessText("сервер недоступен")))
        }
        // Lists are sorted once here, so every consumer of the states gets them already in order.
        api.listBranches().onSuccess { branchesState.value = it.sortedWith(OperationBranchNameComparator()) }
            .onFailure { failed("Филиалы не загружены: {error}", it) }
        api.listWarehouses().onSuccess { warehousesState.value = it.sortedWith(OperationWarehouseNameComparator()) }
            .onFailure { failed("Склады не загружены: {error}", it) }
        api.listCounterparties().onSuccess { outletsState.value = it.sortedWith(OperationCounterpartyNameComparator()) }
            .onFailure { failed("Торговые точки не загружены: {error}", it) }
        // Employees load last, after branches, warehouses and outlets.
        api.listCurrentOrganizationEmployees()
            .onSuccess { list ->
                employeesState.value = list.sortedBy { it.fullName.lowercase() }
                val inScope = employeesState.value.filter { it.isInBranchScope(scopedBranchId) }
                // The current selection is kept if it is still present and in scope after the
                // reload. Otherwise the first in-scope employee by name is chosen; for example, a
                // deleted selection falls back to the alphabetically first.
                val selected = inScope.firstOrNull { it.id == selectedEmployeeIdState.value } ?: inScope.firstOrNull()
                // With no employee in scope, the form keeps whatever values it held before.
                selected?.let {
                    applyEmployee(
                        selectedEmployeeIdState, selectedRoleState, selectedPermissionsState, selectedBranchIdState,
                        selectedBranchIdsState, selectedWarehouseIdsState, selectedOutletIdsState, selectedScopedRolesState,
                        employeeProfileStatusState, userAccountStatusState, warehouseAccessTouchedState,
                        outletAccessTouchedState, isActiveState, it,
                    )
                }
            }
            .onFailure { failed("Ошибка загрузки: {error}", it) }
        // The flag is cleared even when loads failed, because onFailure only records a message. It
        // is cleared before the sessions reload starts.
        isLoadingState.value = false
        // Sessions reload in a separate coroutine on the same scope, so their result may arrive
        // after loading shows as finished.
        scope.refreshSecuritySessions(api, securitySessionsState, messageState)
    }
}

/**
 * Screen root of the access center (Screen.Access, and an organization's "manage employee access"
 * with scopedBranchId set to one branch): the employee picker over the editor, one lazy list.
 */
@Composable
fun AccessRolesScreen(
    scopedBranchId: String? = null,
    desktop: Boolean = true,
    api: OptioOperationsApi = remember { OptioOperationsApi() },
) {
    val colors = optioColors()
    val scope = rememberCoroutineScope()
    // All form state lives here and is passed down as MutableState, so the picker and the editor
    // read and write the same values. remember keeps it across recompositions only while the
    // screen stays in composition.
    val employees = remember { mutableStateOf(emptyList<OperationUserDto>()) }
    val branches = remember { mutableStateOf(emptyList<OperationBranchDto>()) }
    val warehouses = remember { mutableStateOf(emptyList<OperationWarehouseDto>()) }
    val outlets = remember { mutableStateOf(emptyList<OperationCounterpartyDto>()) }
    val selectedEmployeeId = remember { mutableStateOf("") }
    val isLoading = remember { mutableStateOf(false) }
    val employeeSearch = remember { mutableStateOf("") }
    val employeeFilter = remember { mutableStateOf(EmployeeAccessFilter.All) }
    val selectedRole = remember { mutableStateOf("") }
    val selectedPermissions = remember { mutableStateOf(emptySet<String>()) }
    val selectedBranchId = remember { mutableStateOf("") }
    val selectedBranchIds = remember { mutableStateOf(emptySet<String>()) }
    val selectedWarehouseIds = remember { mutableStateOf(emptySet<String>()) }
    val selectedOutletIds = remember { mutableStateOf(emptySet<String>()) }
    val selectedScopedRoles = remember { mutableStateOf(emptyList<OperationScopedRoleAssignmentRequest>()) }
    // The statuses default to "ACTIVE" until an employee is applied.
    val employeeProfileStatus = remember { mutableStateOf("ACTIVE") }
    val userAccountStatus = remember { mutableStateOf("ACTIVE") }
    val warehouseAccessTouched = remember { mutableStateOf(false) }
    val outletAccessTouched = remember { mutableStateOf(false) }
    val isActive = remember { mutableStateOf(true) }
    val securitySessions = remember { mutableStateOf<OperationSecuritySessionManagementDto?>(null) }
    val actionReason = remember { mutableStateOf("") }
    val detailTab = remember { mutableStateOf(EmployeeAccessDetailTab.Info) }
    val message = remember { mutableStateOf("") }
    val mobileEditorOpen = remember { mutableStateOf(false) }

    // The effect is keyed on api, so it runs on first composition and again when a different api
    // is passed. refreshEmployees launches into the remembered scope, so a key change does not
    // cancel a load already running.
    LaunchedEffect(api) {
        refreshEmployees(
            scope, api, isLoading, branches, warehouses, message, outlets, employees, selectedEmployeeId, selectedRole,
            selectedPermissions, selectedBranchId, selectedBranchIds, selectedWarehouseIds, selectedOutletIds,
            selectedScopedRoles, employeeProfileStatus, userAccountStatus, warehouseAccessTouched, outletAccessTouched,
            isActive, securitySessions, scopedBranchId,
        )
    }

    // The query is trimmed and lowercased once; a blank query matches everyone.
    val query = employeeSearch.value.trim().lowercase()
    // An employee is visible only if it passes all three checks: branch scope, the status filter,
    // and the query. For example, "ann" matches the full name "Anna" as a substring.
    val visibleEmployees = employees.value.filter { employee ->
        employee.isInBranchScope(scopedBranchId) &&
            when (employeeFilter.value) {
                EmployeeAccessFilter.All -> true
                EmployeeAccessFilter.Active -> employee.isActive
                EmployeeAccessFilter.Blocked -> !employee.isActive
            } &&
            (query.isBlank() || listOf(employee.fullName, employee.phone, employee.role).any { it.lowercase().contains(query) })
    }
    // A scope pins one branch. An empty choice shows every warehouse and outlet here, matching
    // applyBranchAccess skipping its pruning when no branch is chosen.
    val chosenBranches = scopedBranchId?.let { setOf(it) } ?: selectedBranchIds.value
    val visibleWarehouses = warehouses.value.filter { chosenBranches.isEmpty() || it.branchId.isBlank() || it.branchId in chosenBranches }
    val visibleOutlets = outlets.value.filter { chosenBranches.isEmpty() || it.branchId.isBlank() || it.branchId in chosenBranches }
    // The employee is looked up among all employees, not the visible ones, so the editor keeps
    // showing it even when search or filter hides it from the picker.
    val selectedEmployee = employees.value.firstOrNull { it.id == selectedEmployeeId.value }

    Column(Modifier.fillMaxSize().background(colors.appBackground).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(accessText("Центр доступов"), color = colors.textPrimary, fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
        Text(accessText("Кто и с чем может работать"), color = colors.textSecondary, fontSize = 13.sp)
        if (message.value.isNotBlank()) {
            Text(message.value, color = colors.textPrimary, fontSize = 13.sp, modifier = Modifier.testTag("accessMessage"))
        }
        // weight(1f) gives the list all the height left below the titles and the message.
        LazyColumn(Modifier.fillMaxWidth().weight(1f), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // The fixed keys "employees" and "editor" keep each item's identity stable across
            // recompositions.
            item(key = "employees") {
                // AccessRolesEmployeesItem returns a function, which is then applied to this
                // item's scope.
                AccessRolesEmployeesItem(
                    visibleEmployees, employees, selectedEmployeeId, isLoading, employeeSearch, employeeFilter,
                    selectedRole, selectedPermissions, selectedBranchId, selectedBranchIds, selectedWarehouseIds,
                    selectedOutletIds, selectedScopedRoles, employeeProfileStatus, userAccountStatus,
                    warehouseAccessTouched, outletAccessTouched, isActive,
                )(this)
            }
            item(key = "editor") {
                // The editor gets the branch-filtered warehouse and outlet lists for display, plus
                // the full lists and the shared form states.
                AccessRolesItemContent(
                    selectedEmployee, scopedBranchId, visibleWarehouses, visibleOutlets, scope, api, desktop, selectedRole,
                    selectedPermissions, branches, selectedBranchId, selectedBranchIds, selectedWarehouseIds,
                    selectedOutletIds, isActive, warehouses, outlets, warehouseAccessTouched, outletAccessTouched,
                    selectedScopedRoles, employeeProfileStatus, userAccountStatus, securitySessions, actionReason,
                    detailTab, message, isLoading, employees, selectedEmployeeId, mobileEditorOpen,
                )
            }
        }
    }
}
