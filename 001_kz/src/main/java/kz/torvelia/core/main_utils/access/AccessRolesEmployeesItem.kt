/*
 * Renders the employee picker of the access-roles screen inside a lazy list item. The class holds
 * the screen's shared MutableState holders. invoke reads their current values for display and
 * passes down setters for the search text and filter. It also passes an AccessRolesApplyEmployee,
 * which writes the picked employee into the selection and status states that the rest of the form
 * reads.
 */
package kz.torvelia.core.main_utils.access

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kz.torvelia.core.operations.OperationScopedRoleAssignmentRequest
import kz.torvelia.core.operations.OperationUserDto

/**
 * visibleEmployees is a plain list fixed when this item is built, while employeesDelegate
 * contributes only the size of the full list.
 */
internal class AccessRolesEmployeesItem(
    private val visibleEmployees: List<OperationUserDto>,
    private val employeesDelegate: MutableState<List<OperationUserDto>>,
    private val selectedEmployeeIdDelegate: MutableState<String>,
    private val isLoadingDelegate: MutableState<Boolean>,
    private val employeeSearchDelegate: MutableState<String>,
    private val employeeFilterDelegate: MutableState<EmployeeAccessFilter>,
    private val selectedRoleDelegate: MutableState<String>,
    private val selectedPermissionsDelegate: MutableState<Set<String>>,
    private val selectedBranchIdDelegate: MutableState<String>,
    private val selectedBranchIdsDelegate: MutableState<Set<String>>,
    private val selectedWarehouseIdsDelegate: MutableState<Set<String>>,
    private val selectedOutletIdsDelegate: MutableState<Set<String>>,
    private val selectedScopedRolesDelegate: MutableState<List<OperationScopedRoleAssignmentRequest>>,
    private val employeeProfileStatusDelegate: MutableState<String>,
    private val userAccountStatusDelegate: MutableState<String>,
    private val warehouseAccessTouchedDelegate: MutableState<Boolean>,
    private val outletAccessTouchedDelegate: MutableState<Boolean>,
    private val isActiveDelegate: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Reading each .value here subscribes this composable to those states, so a change to the
        // count, selection, loading flag, search text or filter recomposes it. The modifier keeps
        // the list between 220 and 340 dp tall, giving it a bounded height within the enclosing
        // item.
        EmployeesAccessList(
            visibleEmployees,
            employeesDelegate.value.size,
            selectedEmployeeIdDelegate.value,
            isLoadingDelegate.value,
            employeeSearchDelegate.value,
            employeeFilterDelegate.value,
            remember {
                { value: String ->
                    employeeSearchDelegate.value = value
                }
            },
            remember {
                { value: EmployeeAccessFilter ->
                    employeeFilterDelegate.value = value
                }
            },
            remember {
                // remember without keys builds these callbacks once for this call site and returns
                // the same objects on every recomposition. They therefore keep writing to the
                // holders that were captured at that first composition.
                AccessRolesApplyEmployee(
                    selectedEmployeeIdDelegate,
                    selectedRoleDelegate,
                    selectedPermissionsDelegate,
                    selectedBranchIdDelegate,
                    selectedBranchIdsDelegate,
                    selectedWarehouseIdsDelegate,
                    selectedOutletIdsDelegate,
                    selectedScopedRolesDelegate,
                    employeeProfileStatusDelegate,
                    userAccountStatusDelegate,
                    warehouseAccessTouchedDelegate,
                    outletAccessTouchedDelegate,
                    isActiveDelegate
                )
            },
            false,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 220.dp, max = 340.dp)
        )
    }
}
