/*
 * Renders one lazy-list row as an employee card and connects the card's actions to shared screen
 * state. The class holds the item list and every MutableState the row reads or writes. invoke
 * takes the RetailEmployee at the index and shows it in a RetailEmployeeMobileCard with the
 * current branches, branch filter and busy flag. A branch attach or detach goes to
 * updateEmployeeBranch, and an edit tap goes to openEmployeeEditor.
 */
package kz.torvelia.core.presentation

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kz.torvelia.core.operations.OperationBranchDto
import kz.torvelia.core.operations.OptioOperationsApi

internal class RetailEmployeeItem(
    private val items: List<Any?>,
    private val coroutineScope: CoroutineScope,
    private val api: OptioOperationsApi,
    private val onEmployeesChanged: (List<RetailEmployee>) -> Unit,
    private val branchesState: MutableState<List<OperationBranchDto>>,
    private val selectedBranchFilterIdState: MutableState<String>,
    private val isUpdatingEmployeeState: MutableState<Boolean>,
    private val messageState: MutableState<String>,
    private val employeesState: MutableState<List<RetailEmployee>>,
    private val editEmployeeFeedbackState: MutableState<String>,
    private val editingEmployeeState: MutableState<RetailEmployee?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The cast throws ClassCastException if this index holds anything other than a
        // RetailEmployee, so items must contain only employees.
        val employee = items[index] as RetailEmployee
        RetailEmployeeMobileCard(
            employee = employee,
            availableBranches = branchesState.value,
            selectedBranchId = selectedBranchFilterIdState.value,
            isBusy = isUpdatingEmployeeState.value,
            onAttachBranch = { attach ->
                updateEmployeeBranch(
                    scope = coroutineScope,
                    api = api,
                    onEmployeesChanged = onEmployeesChanged,
                    branchesState = branchesState,
                    selectedBranchFilterIdState = selectedBranchFilterIdState,
                    isUpdatingEmployeeState = isUpdatingEmployeeState,
                    messageState = messageState,
                    employeesState = employeesState,
                    employee = employee,
                    attach = attach
                )
            },
            onEdit = { openEmployeeEditor(editEmployeeFeedbackState, editingEmployeeState, employee) }
        )
    }
}
