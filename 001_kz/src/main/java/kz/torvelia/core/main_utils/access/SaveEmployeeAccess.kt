/*
 * Saves one employee's access settings taken from Compose screen state. It builds an update
 * request from the selected role, permissions, statuses, scoped roles and branch, warehouse and
 * outlet selections, then sends it through the operations API. Progress and outcome are reported
 * through messageState. On success it shows the saved employee's name and calls refreshEmployees
 * with the same state holders; on failure it shows the error text and changes nothing else.
 */
package kz.torvelia.core.main_utils.access

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kz.torvelia.core.operations.OperationBranchDto
import kz.torvelia.core.operations.OperationCounterpartyDto
import kz.torvelia.core.operations.OperationScopedRoleAssignmentRequest
import kz.torvelia.core.operations.OperationSecuritySessionManagementDto
import kz.torvelia.core.operations.OperationUpdateEmployeeAccessRequest
import kz.torvelia.core.operations.OperationUserDto
import kz.torvelia.core.operations.OperationWarehouseDto
import kz.torvelia.core.operations.OptioOperationsApi

/**
 * The caller must pass permissions that are already normalized and the branch id or ids to save,
 * which are forwarded unchanged. The function suspends until the update call returns and never
 * sets isLoadingState itself; that holder is only passed on to the refresh.
 */
internal suspend fun saveEmployeeAccess(
    api: OptioOperationsApi,
    employee: OperationUserDto,
    normalizedPermissions: Set<String>,
    saveBranchId: String,
    saveBranchIds: List<String>,
    messageState: MutableState<String>,
    selectedRoleState: MutableState<String>,
    isActiveState: MutableState<Boolean>,
    employeeProfileStatusState: MutableState<String>,
    userAccountStatusState: MutableState<String>,
    selectedScopedRolesState: MutableState<List<OperationScopedRoleAssignmentRequest>>,
    selectedWarehouseIdsState: MutableState<Set<String>>,
    warehouseAccessTouchedState: MutableState<Boolean>,
    selectedOutletIdsState: MutableState<Set<String>>,
    outletAccessTouchedState: MutableState<Boolean>,
    scope: CoroutineScope,
    isLoadingState: MutableState<Boolean>,
    branchesState: MutableState<List<OperationBranchDto>>,
    warehousesState: MutableState<List<OperationWarehouseDto>>,
    outletsState: MutableState<List<OperationCounterpartyDto>>,
    employeesState: MutableState<List<OperationUserDto>>,
    selectedEmployeeIdState: MutableState<String>,
    selectedPermissionsState: MutableState<Set<String>>,
    selectedBranchIdState: MutableState<String>,
    selectedBranchIdsState: MutableState<Set<String>>,
    securitySessionsState: MutableState<OperationSecuritySessionManagementDto?>,
) {
    // Shown before the network call so the user sees progress while it suspends; the success or
    // failure text replaces it afterwards.
    messageState.value = accessText("Сохраняю доступы...")

    // Permissions are sorted so the same set always gives the same list order, e.g. {view, edit}
    // becomes [edit, view]. Warehouse and outlet ids are sent only once their selection was
    // touched: with selection {w2, w1} and the flag true the request carries [w1, w2]; with the
    // flag false it carries null, whatever is selected.
    val updateResult = api.updateEmployeeAccess(
        employeeId = employee.id,
        request = OperationUpdateEmployeeAccessRequest(
            selectedRoleState.value,
            selectedRoleState.value,
            normalizedPermissions.toList().sorted(),
            isActiveState.value,
            saveBranchId,
            employeeProfileStatus = employeeProfileStatusState.value,
            userAccountStatus = userAccountStatusState.value,
            scopedRoles = selectedScopedRolesState.value,
            warehouseIds = selectedWarehouseIdsState.value.toList().sorted()
                .takeIf { warehouseAccessTouchedState.value },
            assignedOutletIds = selectedOutletIdsState.value.toList().sorted()
                .takeIf { outletAccessTouchedState.value },
            branchIds = saveBranchIds,
        ),
    )

    // Exactly one branch runs. On failure a null error message falls back to the localized generic
    // text, and no refresh happens, so the user's unsaved selections stay on screen for another
    // attempt.
    updateResult
        .onSuccess { updated ->
            messageState.value =
                accessText("Доступы сохранены: {employee}", "employee" to updated.fullName)
            // Runs only after a successful save, and receives every list, selection, status and
            // touched-flag holder this function was given, plus the coroutine scope.
            refreshEmployees(
                scope = scope,
                api = api,
                isLoadingState = isLoadingState,
                branchesState = branchesState,
                warehousesState = warehousesState,
                messageState = messageState,
                outletsState = outletsState,
                employeesState = employeesState,
                selectedEmployeeIdState = selectedEmployeeIdState,
                selectedRoleState = selectedRoleState,
                selectedPermissionsState = selectedPermissionsState,
                selectedBranchIdState = selectedBranchIdState,
                selectedBranchIdsState = selectedBranchIdsState,
                selectedWarehouseIdsState = selectedWarehouseIdsState,
                selectedOutletIdsState = selectedOutletIdsState,
                selectedScopedRolesState = selectedScopedRolesState,
                employeeProfileStatusState = employeeProfileStatusState,
                userAccountStatusState = userAccountStatusState,
                warehouseAccessTouchedState = warehouseAccessTouchedState,
                outletAccessTouchedState = outletAccessTouchedState,
                isActiveState = isActiveState,
                securitySessionsState = securitySessionsState,
            )
        }
        .onFailure { error ->
            messageState.value =
                accessText("Ошибка: {error}", "error" to (error.message ?: accessText("не удалось сохранить доступы")))
        }
}
