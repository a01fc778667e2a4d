/*
 * The pieces the employee registry table draws with: the role titles an employee can hold, the
 * table's columns (EmployeeColumnLayout by PartnerTableColumn), the header with sort arrows, one
 * row, the loading skeleton, the empty/error state, the mobile list item, and an employee shown
 * as the registry's Counterparty row.
 */
package kz.torvelia.core.main_utils.employees

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.formatPlatformDateTime
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.main_utils.access.accessText
import kz.torvelia.core.main_utils.partners.PartnerTableColumn
import kz.torvelia.core.main_utils.partners.PartnerTableSort
import kz.torvelia.core.main_utils.partners.model.data.Counterparty
import kz.torvelia.core.main_utils.table.PersonalTableColumn
import kz.torvelia.core.main_utils.table.PersonalTableViewState
import kz.torvelia.core.operations.OperationUserDto
import kz.torvelia.core.theme.OptioThemeColors
import kz.torvelia.core.theme.optioColors

/** Role titles an employee can be given; the backend and RoleAccessPolicy read the role from its title. */
val employeeRoles: List<String> = listOf(
    "Директор", "Администратор", "Оператор", "Бухгалтер", "Старший кассир", "Кассир", "Товаровед", "Кладовщик",
    "Супервайзер", "Торговый представитель", "Экспедитор",
)

/**
 * A linked map keeps insertion order, so the table lists its columns in this order. A null sort
 * column (the two status columns) makes that header unclickable. Each weight also sets the
 * column's width.
 */
private val employeeColumnLayouts: Map<PartnerTableColumn, EmployeeColumnLayout> = linkedMapOf(
    PartnerTableColumn.FullName to EmployeeColumnLayout("Сотрудник", PartnerTableColumn.FullName, 2f),
    PartnerTableColumn.Phone to EmployeeColumnLayout("Телефон / логин", PartnerTableColumn.Phone, 1.4f),
    PartnerTableColumn.Role to EmployeeColumnLayout("Роль", PartnerTableColumn.Role, 1.4f),
    PartnerTableColumn.Branch to EmployeeColumnLayout("Филиал", PartnerTableColumn.Branch, 1.5f),
    PartnerTableColumn.Status to EmployeeColumnLayout("Статус", PartnerTableColumn.Status, 1f),
    PartnerTableColumn.LastLoginAt to EmployeeColumnLayout("Последний вход", PartnerTableColumn.LastLoginAt, 1.3f),
    PartnerTableColumn.Email to EmployeeColumnLayout("Email", PartnerTableColumn.Email, 1.5f),
    PartnerTableColumn.CreatedAt to EmployeeColumnLayout("Создан", PartnerTableColumn.CreatedAt, 1.3f),
    PartnerTableColumn.ProfileStatus to EmployeeColumnLayout("Статус профиля", null, 1.1f),
    PartnerTableColumn.AccountStatus to EmployeeColumnLayout("Статус учётной записи", null, 1.1f),
    PartnerTableColumn.PermissionCount to EmployeeColumnLayout("Права", PartnerTableColumn.PermissionCount, 0.8f),
    PartnerTableColumn.WarehouseCount to EmployeeColumnLayout("Склады", PartnerTableColumn.WarehouseCount, 0.8f),
)

/**
 * These six columns start visible; the rest start hidden.
 */
private val defaultEmployeeColumns = setOf(
    PartnerTableColumn.FullName, PartnerTableColumn.Phone, PartnerTableColumn.Role, PartnerTableColumn.Branch,
    PartnerTableColumn.Status, PartnerTableColumn.LastLoginAt,
)

/** The registry's columns for rememberPersonalTableView; the name column can't be hidden. */
internal fun employeeTableColumns(): List<PersonalTableColumn> = employeeColumnLayouts.map { (column, layout) ->
    PersonalTableColumn(column.name, accessText(layout.title), required = column == PartnerTableColumn.FullName, defaultVisible = column in defaultEmployeeColumns)
}

/**
 * The lookup matches by enum name, since the table column ids are column.name; an unknown id gives
 * null.
 */
private fun layoutOf(id: String): EmployeeColumnLayout? = employeeColumnLayouts.entries.firstOrNull { it.key.name == id }?.value

/**
 * The width is weight × 110, truncated. For example, 1.4f gives 154 and 0.8f gives 88, while an
 * unknown id uses weight 1 and gives 110.
 */
internal fun employeeColumnMinWidth(id: String): Int = ((layoutOf(id)?.weight ?: 1f) * 110).toInt()

/**
 * Each Russian key holds three texts, which employeeUiLabel destructures in the order kk, en, tr.
 */
private val employeeLabels = mapOf(
    "Измени параметры поиска." to listOf("Іздеу параметрлерін өзгерт.", "Change the search parameters.", "Arama parametrelerini değiştir."),
    "Не удалось загрузить сотрудников" to listOf("Қызметкерлерді жүктеу мүмкін болмады", "Could not load employees", "Çalışanlar yüklenemedi"),
    "Повторить" to listOf("Қайталау", "Retry", "Tekrar dene"),
)

/** An employee-screen text in the current language; unknown texts go through the access texts. */
internal fun employeeUiLabel(ru: String): String =
    employeeLabels[ru]?.let { (kk, en, tr) -> localizedUiText(ru, kk, en, tr) } ?: accessText(ru)

/** An employee as the registry's row value. */
internal fun OperationUserDto.toEmployeeCounterparty(): Counterparty = Counterparty(
    id = id, fullName = fullName, companyName = position, phone = phone, email = email, address = address,
    branchId = branchId, branchName = branchName, organizationId = organizationId, responsibleSalesRep = "",
    responsibleExpeditor = "", createdAt = createdAt, lastLoginAt = lastLoginAt, departmentName = departmentName,
    employeeProfileStatus = employeeProfileStatus, userAccountStatus = userAccountStatus,
    permissionCount = permissions.size, warehouseCount = warehouseIds.size,
    status = if (isActive) "Активен" else "Заблокирован", role = role,
)

/**
 * Role and status pass through accessText. The profile and account statuses are shown as stored, a
 * null last login shows a placeholder, and any unknown id gives "".
 */
private fun cellText(id: String, employee: Counterparty): String = when (id) {
    PartnerTableColumn.FullName.name -> employee.fullName
    PartnerTableColumn.Phone.name -> employee.phone
    PartnerTableColumn.Role.name -> accessText(employee.role)
    PartnerTableColumn.Branch.name -> employee.branchName
    PartnerTableColumn.Status.name -> accessText(employee.status)
    PartnerTableColumn.LastLoginAt.name -> employee.lastLoginAt?.let(::formatPlatformDateTime) ?: accessText("нет входов")
    PartnerTableColumn.Email.name -> employee.email
    PartnerTableColumn.CreatedAt.name -> formatPlatformDateTime(employee.createdAt)
    PartnerTableColumn.ProfileStatus.name -> employee.employeeProfileStatus
    PartnerTableColumn.AccountStatus.name -> employee.userAccountStatus
    PartnerTableColumn.PermissionCount.name -> employee.permissionCount.toString()
    PartnerTableColumn.WarehouseCount.name -> employee.warehouseCount.toString()
    else -> ""
}

/** The registry rows ordered by the chosen column. */
internal fun List<Counterparty>.sortedForEmployees(sort: PartnerTableSort): List<Counterparty> {
    // Date and count columns compare numbers; every other column compares its shown text
    // lowercased, so Role sorts by its translated title. A null last login counts as 0, so
    // employees who never signed in come first when ascending.
    val comparator: Comparator<Counterparty> = when (sort.column) {
        PartnerTableColumn.LastLoginAt -> compareBy { it.lastLoginAt ?: 0L }
        PartnerTableColumn.CreatedAt -> compareBy { it.createdAt }
        PartnerTableColumn.PermissionCount -> compareBy { it.permissionCount }
        PartnerTableColumn.WarehouseCount -> compareBy { it.warehouseCount }
        else -> compareBy { cellText(sort.column.name, it).lowercase() }
    }
    // Descending reverses the whole comparator. sortedWith is stable, so ties keep their input
    // order in both directions.
    return sortedWith(if (sort.ascending) comparator else comparator.reversed())
}

/**
 * Clicking a sortable title reports its sort column through onSortChange. The column currently
 * sorted by gets " ↑" or " ↓" after its title.
 */
@Composable
internal fun EmployeeTableHeader(
    tableView: PersonalTableViewState,
    sort: PartnerTableSort,
    onSortChange: (PartnerTableColumn) -> Unit,
) {
    val colors = optioColors()
    Row(Modifier.fillMaxWidth().background(colors.panelAlt).padding(horizontal = 16.dp, vertical = 8.dp)) {
        // The header and the rows both iterate visibleColumns and use employeeColumnMinWidth for
        // widths, which keeps cells under their titles.
        tableView.visibleColumns.forEach { column ->
            val sortColumn = layoutOf(column.id)?.sortColumn
            val arrow = if (sortColumn != null && sortColumn == sort.column) (if (sort.ascending) " ↑" else " ↓") else ""
            Text(
                column.title + arrow,
                color = colors.textSecondary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold,
                modifier = Modifier.width(employeeColumnMinWidth(column.id).dp)
                    .then(if (sortColumn != null) Modifier.clickable { onSortChange(sortColumn) } else Modifier),
            )
        }
    }
    HorizontalDivider(color = colors.border)
}

/**
 * Draws one table row with the same visible columns and widths as the header. A selected row uses
 * the stronger card background, and clicking anywhere on the row calls onClick.
 */
@Composable
internal fun EmployeeRegistryTableRow(
    employee: Counterparty,
    user: OperationUserDto?,
    activeBranchId: String,
    tableView: PersonalTableViewState,
    isSelected: Boolean,
    onClick: () -> Unit,
    colors: OptioThemeColors,
) {
    // The test tag is built from the phone number, so two employees with the same phone share a
    // tag.
    Row(
        Modifier.fillMaxWidth().background(if (isSelected) colors.cardStrong else colors.panel).clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 10.dp).testTag("employeeRow-${employee.phone}"),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        tableView.visibleColumns.forEach { column ->
            // The branch the user works in now is marked in its cell.
            val inActiveBranch = column.id == PartnerTableColumn.Branch.name && activeBranchId.isNotBlank() &&
                (user?.branchIds?.contains(activeBranchId) == true || employee.branchId == activeBranchId)
            Text(
                cellText(column.id, employee),
                color = when {
                    // Only the Status cell turns red, and only when the user is known and
                    // inactive; a null user keeps the normal colour.
                    column.id == PartnerTableColumn.Status.name && user?.isActive == false -> colors.danger
                    else -> colors.textPrimary
                },
                fontWeight = if (inActiveBranch) FontWeight.SemiBold else FontWeight.Normal,
                fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis,
                modifier = Modifier.width(employeeColumnMinWidth(column.id).dp),
            )
        }
    }
    HorizontalDivider(color = colors.border)
}

@Composable
internal fun EmployeeRegistrySkeleton(modifier: Modifier = Modifier) {
    val colors = optioColors()
    Column(modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // Six fixed-height bars stand in for rows while the list loads.
        repeat(6) {
            Box(Modifier.fillMaxWidth().height(22.dp).background(colors.panelAlt, RoundedCornerShape(6.dp)))
        }
    }
}

/**
 * The title is translated through employeeUiLabel, while the message is shown as given. A null
 * actionText shows no button, so onAction is then never called.
 */
@Composable
internal fun EmployeeRegistryState(
    title: String,
    message: String,
    actionText: String?,
    onAction: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = optioColors()
    Column(modifier.padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically)) {
        Text(employeeUiLabel(title), color = colors.textPrimary, fontWeight = FontWeight.SemiBold)
        Text(message, color = colors.textSecondary)
        actionText?.let { OutlinedButton(onClick = onAction) { Text(employeeUiLabel(it)) } }
    }
}

@Composable
internal fun EmployeeMobileListItem(
    employee: Counterparty,
    user: OperationUserDto?,
    tableView: PersonalTableViewState,
    onClick: () -> Unit,
) {
    val colors = optioColors()
    // The mobile item shows the name as a heading, then one "title: value" line per other visible
    // column.
    Column(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 10.dp)) {
        Text(employee.fullName, color = colors.textPrimary, fontWeight = FontWeight.SemiBold)
        // The name column is skipped because it is already the heading. Every line turns red when
        // the user is known and inactive.
        tableView.visibleColumns.filter { it.id != PartnerTableColumn.FullName.name }.forEach { column ->
            Text("${column.title}: ${cellText(column.id, employee)}", color = if (user?.isActive == false) colors.danger else colors.textSecondary, fontSize = 12.sp)
        }
    }
    HorizontalDivider(color = colors.border)
}
