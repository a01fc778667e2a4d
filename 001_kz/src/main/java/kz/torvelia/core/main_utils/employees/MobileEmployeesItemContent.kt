package kz.torvelia.core.main_utils.employees

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import kz.torvelia.core.main_utils.partners.model.data.Counterparty
import kz.torvelia.core.main_utils.table.PersonalTableViewState
import kz.torvelia.core.operations.OperationUserDto

// Row content for the mobile employees list: one list item per counterparty.
internal fun mobileEmployeesItemContent(
    items: List<Counterparty>,
    employeesById: Map<Any?, OperationUserDto>,
    tableView: PersonalTableViewState,
    actionEmployeeId: MutableState<Any?>,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val employee = items[index]
    val userDto = employeesById[employee.id]
    // The click handler is recreated only when the employee changes.
    val onClick = remember(employee) { { actionEmployeeId.value = employee.id } }
    EmployeeMobileListItem(employee, userDto, tableView, onClick)
}
