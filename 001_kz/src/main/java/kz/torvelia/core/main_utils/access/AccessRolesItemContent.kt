/*
 * Binds the employee access editor inside a lazy list item to a set of MutableState holders owned
 * by the caller. Current values are read from the holders and passed to AccessEditor as plain
 * values. Each editor callback writes back into the same holders, so every edit recomposes the
 * item. Branch edits go through applyBranchAccess, which also receives the warehouse and outlet
 * holders. Actions that reach the server first check their input here, then run a suspend helper
 * in a coroutine launched on the given scope.
 */
package kz.torvelia.core.main_utils.access

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kz.torvelia.core.operations.OperationBranchDto
import kz.torvelia.core.operations.OperationCounterpartyDto
import kz.torvelia.core.operations.OperationScopedRoleAssignmentRequest
import kz.torvelia.core.operations.OperationSecuritySessionManagementDto
import kz.torvelia.core.operations.OperationUserDto
import kz.torvelia.core.operations.OperationWarehouseDto
import kz.torvelia.core.operations.OptioOperationsApi

/**
 * An extension on LazyItemScope, so it is called as item content of a lazy list. The plain
 * parameters are read-only inputs. The MutableState parameters are the shared editing state, and
 * the callbacks below are the only writers of that state here.
 */
@Composable
internal fun LazyItemScope.AccessRolesItemContent(
    selectedEmployee: OperationUserDto?,
    scopedBranchId: String?,
    visibleWarehouses: List<OperationWarehouseDto>,
    visibleOutlets: List<OperationCounterpartyDto>,
    scope: CoroutineScope,
    api: OptioOperationsApi,
    desktop: Boolean,
    selectedRole: MutableState<String>,
    selectedPermissions: MutableState<Set<String>>,
    branches: MutableState<List<OperationBranchDto>>,
    selectedBranchId: MutableState<String>,
    selectedBranchIds: MutableState<Set<String>>,
    selectedWarehouseIds: MutableState<Set<String>>,
    selectedOutletIds: MutableState<Set<String>>,
    isActive: MutableState<Boolean>,
    warehouses: MutableState<List<OperationWarehouseDto>>,
    outlets: MutableState<List<OperationCounterpartyDto>>,
    warehouseAccessTouched: MutableState<Boolean>,
    outletAccessTouched: MutableState<Boolean>,
    selectedScopedRoles: MutableState<List<OperationScopedRoleAssignmentRequest>>,
    employeeProfileStatus: MutableState<String>,
    userAccountStatus: MutableState<String>,
    securitySessions: MutableState<OperationSecuritySessionManagementDto?>,
    actionReason: MutableState<String>,
    detailTab: MutableState<EmployeeAccessDetailTab>,
    message: MutableState<String>,
    isLoading: MutableState<Boolean>,
    employees: MutableState<List<OperationUserDto>>,
    selectedEmployeeId: MutableState<String>,
    mobileEditorOpen: MutableState<Boolean>
) {
    // Reading .value during composition subscribes this item to the holder, so a role or
    // permission change recomposes it.
    val role = selectedRole.value
    val permissions = selectedPermissions.value
    // A scoped caller sees only its own branch. For example, scopedBranchId "b2" and branches [b1,
    // b2, b3] give [b2]. With no scope, all branches are shown.
    val visibleBranches = if (scopedBranchId == null) branches.value else branches.value.filter { it.id == scopedBranchId }
    // On a primary branch change, a blank id clears every selected branch. Otherwise the id is
    // added to the current set, so {b1} plus b3 gives {b1, b3}. A role change replaces the
    // permissions with that role's defaults, which discards earlier toggles. Any warehouse or
    // outlet edit sets its touched flag, and nothing in this function resets it.
    AccessEditor(
        selectedEmployee = selectedEmployee,
        selectedRole = role,
        selectedPermissions = permissions,
        branches = visibleBranches,
        warehouses = visibleWarehouses,
        outlets = visibleOutlets,
        selectedPrimaryBranchId = selectedBranchId.value,
        selectedBranchIds = selectedBranchIds.value,
        selectedWarehouseIds = selectedWarehouseIds.value,
        selectedOutletIds = selectedOutletIds.value,
        scopedBranchId = scopedBranchId,
        isActive = isActive.value,
        onRoleChange = {
            selectedRole.value = it
            selectedPermissions.value = defaultPermissionsForRole(it).toSet()
        },
        onActiveChange = { isActive.value = it },
        onPrimaryBranchChange = { branchId ->
            val nextBranchIds = if (branchId.isBlank()) emptySet() else selectedBranchIds.value + branchId
            applyBranchAccess(scopedBranchId, selectedBranchId, selectedBranchIds, warehouses, outlets, selectedWarehouseIds, selectedOutletIds, nextBranchIds, branchId)
        },
        onBranchToggle = { branchId, checked ->
            val nextBranchIds = if (checked) selectedBranchIds.value + branchId else selectedBranchIds.value - branchId
            applyBranchAccess(scopedBranchId, selectedBranchId, selectedBranchIds, warehouses, outlets, selectedWarehouseIds, selectedOutletIds, nextBranchIds)
        },
        onSelectAllBranches = {
            val nextBranchIds = branches.value.map { it.id }.toSet()
            applyBranchAccess(scopedBranchId, selectedBranchId, selectedBranchIds, warehouses, outlets, selectedWarehouseIds, selectedOutletIds, nextBranchIds)
        },
        onClearBranches = {
            applyBranchAccess(scopedBranchId, selectedBranchId, selectedBranchIds, warehouses, outlets, selectedWarehouseIds, selectedOutletIds, emptySet(), "")
        },
        onWarehouseToggle = { warehouseId, checked ->
            warehouseAccessTouched.value = true
            selectedWarehouseIds.value = if (checked) selectedWarehouseIds.value + warehouseId else selectedWarehouseIds.value - warehouseId
        },
        onSelectAllWarehouses = {
            warehouseAccessTouched.value = true
            selectedWarehouseIds.value = visibleWarehouses.map { it.id }.toSet()
        },
        onClearWarehouses = {
            warehouseAccessTouched.value = true
            selectedWarehouseIds.value = emptySet()
        },
        onOutletToggle = { outletId, checked ->
            outletAccessTouched.value = true
            selectedOutletIds.value = if (checked) selectedOutletIds.value + outletId else selectedOutletIds.value - outletId
        },
        selectedScopedRoles = selectedScopedRoles.value,
        employeeProfileStatus = employeeProfileStatus.value,
        userAccountStatus = userAccountStatus.value,
        securitySessions = securitySessions.value,
        actionReason = actionReason.value,
        detailTab = detailTab.value,
        onDetailTabChange = { detailTab.value = it },
        onActionReasonChange = { actionReason.value = it },
        onEmployeeProfileStatusChange = { employeeProfileStatus.value = it },
        onUserAccountStatusChange = { userAccountStatus.value = it },
        onAddScopedRole = {
            val scope = selectedBranchId.value.takeIf { it.isNotBlank() } ?: selectedBranchIds.value.firstOrNull().orEmpty()
            val next = OperationScopedRoleAssignmentRequest(
                roleKey = selectedRole.value,
                branchId = scope,
                isActive = true
            )
            // An assignment with the same role and scope is replaced by the new one.
            selectedScopedRoles.value = (selectedScopedRoles.value.filterNot {
                // Entries are matched on role, branch and warehouse together. The merged list is
                // then sorted by branch, warehouse and role, so its order does not depend on
                // insertion order. The branch is the primary branch or, if that is blank, the
                // first selected branch or an empty string. For example, [cashier@b1, manager@b1]
                // plus manager@b1 drops the old manager entry, appends the new one and sorts back
                // to [cashier@b1, manager@b1].
                it.roleKey == next.roleKey && it.branchId == next.branchId && it.warehouseId == next.warehouseId
            } + next).sortedWith(compareBy({ it.branchId }, { it.warehouseId }, { it.roleKey }))
        },
        onRevokeScopedRole = { revoked ->
            selectedScopedRoles.value = selectedScopedRoles.value.map {
                // The same role, branch and warehouse key as in onAddScopedRole identifies the
                // assignment.
                if (it.roleKey == revoked.roleKey && it.branchId == revoked.branchId && it.warehouseId == revoked.warehouseId) {
                    // A revoked assignment stays in the list with isActive false instead of being
                    // removed. Adding the same role and scope again replaces it with an active
                    // entry.
                    it.copy(isActive = false)
                } else {
                    it
                }
            }
        },
        onRevokeMobileDevice = { device ->
            val current = selectedEmployee ?: return@AccessEditor
            val reason = actionReason.value.trim()
            if (reason.isBlank()) {
                // The reason is trimmed first, so one made only of spaces counts as missing. The
                // user gets a prompt, and no request is started.
                message.value = accessText("Укажите причину отключения мобильного устройства")
                // Returns from this callback only. The typed reason is left in place.
                return@AccessEditor
            }
            scope.launch {
                // The employee is captured when the click happens, so the coroutine works on that
                // employee even if the selection changes before it runs.
                revokeMobileDeviceAndRefresh(api, current, device, reason, message, actionReason, scope, securitySessions)
            }
        },
        onEndSession = { session ->
            val reason = actionReason.value.trim()
            if (reason.isBlank()) {
                // Ending one session needs no selected employee. Only the reason is checked.
                message.value = accessText("Укажите причину завершения сессии")
                return@AccessEditor
            }
            scope.launch {
                // The session object comes from the editor, and the trimmed reason is passed
                // along.
                revokeSessionAndRefresh(api, session, reason, message, actionReason, scope, securitySessions)
            }
        },
        onRevokeSessionScope = { sessionScope, platform ->
            val current = selectedEmployee ?: return@AccessEditor
            val reason = actionReason.value.trim()
            if (reason.isBlank()) {
                // Same rule as for single sessions: a blank trimmed reason stops the action before
                // any coroutine starts.
                message.value = accessText("Укажите причину завершения сессий")
                return@AccessEditor
            }
            scope.launch {
                // Ends sessions for a whole scope and platform at once.
                revokeScopedSessionsAndRefresh(api, current, sessionScope, platform, reason, message, actionReason, scope, securitySessions)
            }
        },
        onSelectAllOutlets = {
            outletAccessTouched.value = true
            selectedOutletIds.value = visibleOutlets.map { it.id }.toSet()
        },
        onClearOutlets = {
            outletAccessTouched.value = true
            selectedOutletIds.value = emptySet()
        },
        onPermissionToggle = { permission, checked ->
            selectedPermissions.value = if (checked) {
                // Set addition: checking a permission that is already present leaves the set
                // unchanged.
                selectedPermissions.value + permission
            } else {
                // Unchecking a permission that is absent is also a no-op.
                selectedPermissions.value - permission
            }
        },
        onSave = {
            selectedEmployee?.let { employee ->
                val normalizedPermissions = normalizedPermissionsForRole(selectedRole.value, selectedPermissions.value)
                // A scoped caller always saves its own branch, whatever the editor selection
                // shows.
                val saveBranchId = scopedBranchId ?: selectedBranchId.value
                // The ids are sorted before saving. For example, scope "b2" gives ["b2"], while no
                // scope with the selection {b3, b1} gives ["b1", "b3"].
                val saveBranchIds = (scopedBranchId?.let { setOf(it) } ?: selectedBranchIds.value).toList().sorted()
                // Permissions and branch ids are computed before launch, so they hold their
                // click-time values.
                scope.launch {
                    // Every other input reaches saveEmployeeAccess as a MutableState holder rather than as
                    // a value, so what it reads is the holder's value when it reads it.
                    saveEmployeeAccess(
                        api = api,
                        employee = employee,
                        normalizedPermissions = normalizedPermissions,
                        saveBranchId = saveBranchId,
                        saveBranchIds = saveBranchIds,
                        messageState = message,
                        selectedRoleState = selectedRole,
                        isActiveState = isActive,
                        employeeProfileStatusState = employeeProfileStatus,
                        userAccountStatusState = userAccountStatus,
                        selectedScopedRolesState = selectedScopedRoles,
                        selectedWarehouseIdsState = selectedWarehouseIds,
                        warehouseAccessTouchedState = warehouseAccessTouched,
                        selectedOutletIdsState = selectedOutletIds,
                        outletAccessTouchedState = outletAccessTouched,
                        scope = scope,
                        isLoadingState = isLoading,
                        branchesState = branches,
                        warehousesState = warehouses,
                        outletsState = outlets,
                        employeesState = employees,
                        selectedEmployeeIdState = selectedEmployeeId,
                        selectedPermissionsState = selectedPermissions,
                        selectedBranchIdState = selectedBranchId,
                        selectedBranchIdsState = selectedBranchIds,
                        securitySessionsState = securitySessions
                    )
                }
            }
        },
        modifier = Modifier.fillMaxWidth(),
        autoHideActions = false,
        compactActions = !desktop,
        onCloseMobile = { mobileEditorOpen.value = false }
    )
}
