/*
 * Renders the desktop employee registry as a horizontally scrollable table: a title bar with a
 * shown-of-total count, a sortable column header, and a body that shows a loading skeleton, an
 * error or empty state, or a lazy list of rows. All state is hoisted, so the function only reads
 * its parameters and reports sort clicks, refresh and row selection through callbacks. It runs as
 * a BoxWithConstraintsScope extension because the table width comes from the available maxWidth.
 */
package kz.torvelia.core.main_utils.employees

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.main_utils.partners.PartnerTableColumn
import kz.torvelia.core.main_utils.partners.PartnerTableSort
import kz.torvelia.core.main_utils.partners.model.data.Counterparty
import kz.torvelia.core.main_utils.table.PersonalTableViewState
import kz.torvelia.core.operations.OperationUserDto
import kz.torvelia.core.theme.OptioThemeColors

/**
 * The same tableView drives both the header and every row, so column visibility and order stay in
 * step between them.
 */
@Composable
internal fun BoxWithConstraintsScope.DesktopEmployeesPresentationContent(
    tableView: PersonalTableViewState,
    colors: OptioThemeColors,
    sort: PartnerTableSort,
    onSortChange: (PartnerTableColumn) -> Unit,
    loading: Boolean,
    visibleItems: List<Counterparty>,
    error: String?,
    onRefresh: () -> Unit,
    dataNotice: String,
    employeesById: Map<String, OperationUserDto>,
    activeBranchId: String,
    selectedEmployeeId: String?,
    onSelectedEmployeeChange: (String) -> Unit,
    allEmployees: List<Counterparty>,
) {
    // The table is at least as wide as its columns need; wider content scrolls horizontally.
    val minTableWidth = (tableView.visibleColumns.sumOf { employeeColumnMinWidth(it.id) } + 44).dp
    // Worked example: if the visible columns need 900 in total, minTableWidth is 944dp; with
    // maxWidth 1200dp the table fills 1200dp, while with maxWidth 800dp it takes 944dp and the
    // extra width scrolls.
    val tableWidth = maxOf(maxWidth, minTableWidth)
    // rememberScrollState keeps the horizontal offset across recompositions, so a sort or data
    // refresh does not jump the view back to the left edge.
    Box(Modifier.fillMaxSize().horizontalScroll(rememberScrollState())) {
        // A fixed width here makes the title bar, divider, header and rows all share tableWidth,
        // so cells line up under their headers.
        Column(
            modifier = Modifier
                .width(tableWidth)
                .fillMaxHeight(),
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 11.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    localizedUiText("Список сотрудников", "Қызметкерлер тізімі", "Employee list", "Çalışan listesi"),
                    color = colors.textPrimary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                // The count compares the filtered list with the full list, for example 12 of 40
                // after a search, rather than using a single list for both numbers.
                Text(
                    localizedUiText(
                        "Показано {visible} из {total}",
                        "{total} ішінен {visible} көрсетілді",
                        "Showing {visible} of {total}",
                        "{total} kayıttan {visible} gösteriliyor",
                        "visible" to visibleItems.size.toString(),
                        "total" to allEmployees.size.toString(),
                    ),
                    color = colors.textSecondary,
                    fontSize = 12.sp,
                )
            }
            HorizontalDivider(color = colors.border)
            // The header only forwards the clicked column to onSortChange; the caller decides the
            // new sort and passes visibleItems already ordered.
            EmployeeTableHeader(tableView = tableView, sort = sort, onSortChange = onSortChange)
            // The order of branches matters: the skeleton and the error state appear only when
            // there is nothing to show, so rows already loaded stay visible during a reload or
            // after a failed refresh.
            when {
                loading && visibleItems.isEmpty() -> EmployeeRegistrySkeleton(Modifier.fillMaxSize())
                error != null && visibleItems.isEmpty() -> EmployeeRegistryState(
                    "Не удалось загрузить сотрудников",
                    error,
                    actionText = "Повторить",
                    onAction = onRefresh,
                    modifier = Modifier.fillMaxSize(),
                )
                // A non-blank dataNotice from the caller takes priority over the generic hint to
                // change the search.
                visibleItems.isEmpty() -> EmployeeRegistryState(
                    "Сотрудники не найдены",
                    dataNotice.ifBlank { employeeUiLabel("Измени параметры поиска.") },
                    actionText = null,
                    onAction = {},
                    modifier = Modifier.fillMaxSize(),
                )
                else -> LazyColumn(Modifier.fillMaxSize()) {
                    // Keys are employee ids, so row state follows each employee when sorting
                    // reorders the list; ids must be unique within visibleItems because LazyColumn
                    // rejects duplicate keys. A missing entry in employeesById passes a null user
                    // to the row.
                    items(visibleItems, key = { it.id }) { employee ->
                        EmployeeRegistryTableRow(
                            employee = employee,
                            user = employeesById[employee.id],
                            activeBranchId = activeBranchId,
                            tableView = tableView,
                            isSelected = selectedEmployeeId == employee.id,
                            onClick = { onSelectedEmployeeChange(employee.id) },
                            colors = colors,
                        )
                    }
                }
            }
        }
    }
}
