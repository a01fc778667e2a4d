/*
 * Renders one organization as a mobile card inside a parent column. The card shows a header with
 * the name, business type, module and status pill, then a row of balance, branch and employee
 * figures, then one extra line for each remaining visible table column, and finally an action row.
 * The card holds no state of its own: it reads the table view and the organization on each
 * composition and passes the same organization to whichever callback a button triggers.
 */
package kz.torvelia.core.main_utils.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.auth.api.OrganizationDto
import kz.torvelia.auth.api.OrganizationStatus
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.main_utils.table.PersonalTableViewState
import androidx.compose.material3.Surface
import kz.torvelia.core.formatPlatformDateTime

/**
 * userCounts is looked up by organization id and only used when the organization carries no
 * positive employee count of its own.
 */
internal class OrganizationCardContent(
    private val tableView: PersonalTableViewState,
    private val organization: OrganizationDto,
    private val userCounts: Map<String, Int>,
    private val onDetails: (OrganizationDto) -> Unit,
    private val onTopUp: (OrganizationDto) -> Unit,
    private val onStatusChange: (OrganizationDto) -> Unit,
) {
    /**
     * As a ColumnScope extension, Content can only be called from inside a Column, and its own
     * Column is nested within that caller's column.
     */
    @Composable
    fun ColumnScope.Content() {
        Column(modifier = Modifier.fillMaxWidth().padding(14.dp), verticalArrangement = Arrangement.spacedBy(9.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(organization.name, color = adminTextPrimary(), fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    Text("${organization.businessType.title} · ${organization.module.title}", color = adminTextSecondary(), fontSize = 12.sp)
                }
                StatusPill(organization.status)
            }
            HorizontalDivider(color = adminBorder())
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // The balance goes through formatTenge, and the tenge sign is appended after a
                // space.
                MobileDetail(localizedUiText("Баланс", "Баланс", "Balance", "Bakiye"), "${formatTenge(organization.branchBillingBalanceTenge)} ₸", Modifier.weight(1f))
                MobileDetail(localizedUiText("Филиалы", "Филиалдар", "Branches", "Şubeler"), organization.branchCount.toString(), Modifier.weight(1f))
                // A positive employeeCount wins, and otherwise the userCounts entry is used, with
                // a missing key giving 0. For example, employeeCount 0 with userCounts[id] = 5
                // shows "5", while employeeCount 3 shows "3" whatever the map holds.
                MobileDetail(localizedUiText("Сотрудники", "Қызметкерлер", "Employees", "Çalışanlar"), organization.employeeCount.takeIf { it > 0 }?.toString() ?: (userCounts[organization.id] ?: 0).toString(), Modifier.weight(1f))
            }
            // Columns already shown in the card header and details are skipped
            tableView.visibleColumns.filterNot { it.id in setOf("name", "type", "module", "balance", "status", "branches", "employees") }.forEach { column ->
                MobileExtraLine(
                    column.title,
                    organization.consoleValue(column.id, organization.employeeCount.takeIf { it > 0 } ?: userCounts[organization.id] ?: 0),
                )
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Pressing this button calls onDetails with the card's organization.
                OutlinedButton(
                    onClick = { onDetails(organization) },
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(8.dp),
                ) { Text("В разработке") }
                // The top-up button is enabled only for ACTIVE organizations, so onTopUp never
                // fires for any other status.
                Button(onClick = { onTopUp(organization) }, modifier = Modifier.weight(1f), enabled = organization.status == OrganizationStatus.ACTIVE, shape = RoundedCornerShape(8.dp)) {
                    Text("Пополнить")
                }
                // The status edit button has no status check, so onStatusChange can be called for
                // an organization in any state.
                IconButton(onClick = { onStatusChange(organization) }) { Icon(Icons.Rounded.Edit, contentDescription = "Статус") }
            }
        }
    }
}

/** The organization status as a rounded label: success colour when active, danger when blocked. */
@Composable
internal fun StatusPill(status: OrganizationStatus) {
    val color = if (status == OrganizationStatus.ACTIVE) adminSuccess() else adminDanger()
    Surface(shape = RoundedCornerShape(999.dp), color = color.copy(alpha = 0.12f)) {
        Text(
            if (status == OrganizationStatus.ACTIVE) localizedUiText("Активна", "Белсенді", "Active", "Aktif")
            else localizedUiText("Заблокирована", "Бұғатталған", "Blocked", "Engellendi"),
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
            color = color,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
        )
    }
}

/** A small label over its value, for the figures row of a card. */
@Composable
private fun MobileDetail(label: String, value: String, modifier: Modifier = Modifier) {
    Column(modifier = modifier) {
        Text(label, color = adminTextMuted(), fontSize = 11.sp)
        Text(value, color = adminTextPrimary(), fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }
}

/** Text of one companies-table cell; employeeCount is the count to show for the employees column. */
internal fun OrganizationDto.consoleValue(columnId: String, employeeCount: Int): String = when (columnId) {
    "name" -> name
    "inn" -> inn
    "type" -> businessType.title
    "module" -> module.title
    "status" -> status.name
    "balance" -> "${formatTenge(branchBillingBalanceTenge)} ₸"
    "branches" -> branchCount.toString()
    "employees" -> employeeCount.toString()
    "created" -> formatPlatformDateTime(createdAt)
    else -> ""
}
