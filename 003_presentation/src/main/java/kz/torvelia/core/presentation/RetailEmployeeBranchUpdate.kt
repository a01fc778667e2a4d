/*
 * Sends an employee's new branch set to the server and, on success, swaps the returned employee
 * into the shared list. The request copies role, position, permissions and active flag unchanged,
 * so only branch access differs. However the call ends, the busy flag is cleared afterwards.
 */
package kz.torvelia.core.presentation

import androidx.compose.runtime.MutableState
import kz.torvelia.core.operations.OperationBranchDto
import kz.torvelia.core.operations.OperationUpdateEmployeeAccessRequest
import kz.torvelia.core.operations.OptioOperationsApi

internal suspend fun updateEmployeeBranchRequest(
    api: OptioOperationsApi,
    employee: RetailEmployee,
    nextBranchIds: List<String>,
    onEmployeesChanged: (List<RetailEmployee>) -> Unit,
    attach: Boolean,
    employeesState: MutableState<List<RetailEmployee>>,
    branchesState: MutableState<List<OperationBranchDto>>,
    messageState: MutableState<String>,
    isUpdatingEmployeeState: MutableState<Boolean>
) {
    try {
        // branchId (the primary one) is the first of nextBranchIds, so [b2, b5] makes b2 primary while both
        // stay allowed.
        val updated = api.updateEmployeeAccess(
            employeeId = employee.id,
            request = OperationUpdateEmployeeAccessRequest(
                role = employee.role,
                position = employee.position,
                permissions = employee.permissions,
                isActive = employee.isActive,
                branchId = nextBranchIds.firstOrNull().orEmpty(),
                branchIds = nextBranchIds
            )
        ).getOrElse { error ->
            messageState.value = error.toRetailHumanMessage(retailUiText(RetailUiText.EmployeeBranchChangeFailed))
            // On failure this returns early and leaves the list untouched, but finally still
            // resets the busy flag.
            return
        }
        // Only the entry with a matching id is replaced, rebuilt against the current branches;
        // every other entry is kept as it is.
        val nextEmployees = employeesState.value
            .map { current ->
                if (current.id == employee.id) updated.toRetailEmployee(branchesState.value) else current
            }
        employeesState.value = nextEmployees
        onEmployeesChanged(employeesState.value)
        messageState.value =
            if (attach) retailUiText(RetailUiText.EmployeeAttached) else retailUiText(RetailUiText.EmployeeDetached)
    } finally {
        isUpdatingEmployeeState.value = false
    }
}
