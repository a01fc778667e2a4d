/*
 * Sends one employee's edited access settings to the operations API and reports the outcome
 * through messageState. The request is built from the current selection states together with the
 * permission and branch values the caller has already prepared. On success, refreshEmployees
 * reloads all employee screen data. That is why many list and selection states are passed in here
 * without being read. On failure only the message changes, so the user's edits stay in place for
 * another try.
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
 * normalizedPermissions, saveBranchId and saveBranchIds are sent as given, without further checks
 * here.
 */
internal suspend fun saveEmployeeAccess(
    api: OptioOperationsApi,
    employee: OperationUserDto,
    normalizedPermissions: Set<String>,
    saveBranchId: String?,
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
    securitySessionsState: MutableState<OperationSecuritySessionManagementDto?>
) {
    // The progress text is set before the call and is always replaced by either the success or the
    // failure message.
    messageState.value = accessText("Сохраняю доступы...")
    api.updateEmployeeAccess(
        id = employee.id,
        request = OperationUpdateEmployeeAccessRequest(
            role = selectedRoleState.value,
            roleId = selectedRoleState.value,
            permissions = normalizedPermissions.toList().sorted(),
            isActive = isActiveState.value,
            branchId = saveBranchId,
            branchIds = saveBranchIds,
            // Warehouse and outlet ids are sent only after the user changed them
            warehouseIds = selectedWarehouseIdsState.value.toList().sorted()
                .takeIf { warehouseAccessTouchedState.value },
            outletIds = selectedOutletIdsState.value.toList().sorted()
                .takeIf { outletAccessTouchedState.value },
            employeeProfileStatus = employeeProfileStatusState.value,
            userStatus = userAccountStatusState.value,
            scopedRoles = selectedScopedRolesState.value
        )
    ).onSuccess {
        // The name comes from the user object the server returns, not from the local employee.
        messageState.value = accessText("Доступы сохранены: {employee}", "employee" to it.fullName)
        // This reloads every list and selection from the server. It can overwrite local states,
        // including the touched flags, with what the refresh loads.
        refreshEmployees(
            scope,
            api,
            isLoadingState,
            branchesState,
            warehousesState,
            messageState,
            outletsState,
            employeesState,
            selectedEmployeeIdState,
            selectedRoleState,
            selectedPermissionsState,
            selectedBranchIdState,
            selectedBranchIdsState,
            selectedWarehouseIdsState,
            selectedOutletIdsState,
            selectedScopedRolesState,
            employeeProfileStatusState,
            userAccountStatusState,
            warehouseAccessTouchedState,
            outletAccessTouchedState,
            isActiveState,
            securitySessionsState
        )
    }.onFailure {
        // If the exception has no message, a fixed fallback text fills the error slot.
        messageState.value = accessText(
            "Ошибка: {error}",
            "error" to (it.message ?: accessText("не удалось сохранить доступы"))
        )
    }
}
