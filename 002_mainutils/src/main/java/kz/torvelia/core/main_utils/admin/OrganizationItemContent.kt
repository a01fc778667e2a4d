/*
 * Renders one organization row of a lazy table: picks the organization by index, works out its
 * displayed count and selection, and hands them with a details callback to OrganizationTableRow.
 */
package kz.torvelia.core.main_utils.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import kz.torvelia.auth.api.OrganizationDto
import kz.torvelia.core.main_utils.table.PersonalTableViewState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class OrganizationItemContent(
    private val items: List<OrganizationDto>,
    private val userCounts: Map<String, Int>,
    private val tableView: PersonalTableViewState,
    private val selected: OrganizationDto?,
    private val onDetails: (OrganizationDto) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items, or the lookup throws.
        val organization = items[index]
        // Prefer the organization's own employee count; fall back to the counted users
        val displayCount = organization.employeeCount.takeIf { it > 0 }
            ?: userCounts[organization.id]
            ?: 0
        // Keyed on onDetails and organization, so the row gets the same callback across
        // recompositions until either changes.
        val onOpenDetails = remember(onDetails, organization) { OrganizationDetailsAction(onDetails, organization) }
        // Selection matches by id, so a different instance with the same id still counts as
        // selected.
        OrganizationTableRow(
            organization = organization,
            displayCount = displayCount,
            tableView = tableView,
            selected = selected?.id == organization.id,
            onOpenDetails = onOpenDetails,
        )
    }
}

/** One companies-table row: a cell per visible column, the status as a pill, highlighted when selected. */
@Composable
private fun OrganizationTableRow(
    organization: OrganizationDto,
    displayCount: Int,
    tableView: PersonalTableViewState,
    selected: Boolean,
    onOpenDetails: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (selected) adminAccent().copy(alpha = 0.10f) else Color.Transparent)
            .clickable(onClick = onOpenDetails)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        tableView.visibleColumns.forEach { column ->
            when (column.id) {
                "status" -> Box(Modifier.weight(consoleColumnWeight(column.id))) { StatusPill(organization.status) }
                else -> TableCell(organization.consoleValue(column.id, displayCount), consoleColumnWeight(column.id), column.id == "name")
            }
        }
    }
    HorizontalDivider(color = adminBorder())
}
