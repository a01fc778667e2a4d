/*
 * Turns a chosen employee into updates of an access-editing form by bundling thirteen Compose
 * MutableState holders into a function object. Calling it with an OperationUserDto forwards every
 * holder plus that employee to applyEmployee, so the same set of states is always written together
 * from one place.
 */
package kz.torvelia.core.main_utils.access

import androidx.compose.runtime.MutableState
import kz.torvelia.core.operations.OperationScopedRoleAssignmentRequest
import kz.torvelia.core.operations.OperationUserDto

/**
 * Implementing (OperationUserDto) -> Unit lets an instance be passed wherever a plain employee
 * callback is expected, while it keeps its states as constructor fields instead of capturing them
 * in a lambda.
 */
internal class AccessRolesApplyEmployee(
    private val selectedEmployeeIdDelegate: MutableState<String>,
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
) : (OperationUserDto) -> Unit {
    override fun invoke(employee: OperationUserDto) {
        // Named arguments keep each holder matched to its parameter; several holders share types
        // such as Set<String>, String or Boolean, so a positional swap would still compile and
        // silently write into the wrong state.
        applyEmployee(
            selectedEmployeeIdDelegate = selectedEmployeeIdDelegate,
            selectedRoleDelegate = selectedRoleDelegate,
            selectedPermissionsDelegate = selectedPermissionsDelegate,
            selectedBranchIdDelegate = selectedBranchIdDelegate,
            selectedBranchIdsDelegate = selectedBranchIdsDelegate,
            selectedWarehouseIdsDelegate = selectedWarehouseIdsDelegate,
            selectedOutletIdsDelegate = selectedOutletIdsDelegate,
            selectedScopedRolesDelegate = selectedScopedRolesDelegate,
            employeeProfileStatusDelegate = employeeProfileStatusDelegate,
            userAccountStatusDelegate = userAccountStatusDelegate,
            warehouseAccessTouchedDelegate = warehouseAccessTouchedDelegate,
            outletAccessTouchedDelegate = outletAccessTouchedDelegate,
            isActiveDelegate = isActiveDelegate,
            employee = employee
        )
    }
}
