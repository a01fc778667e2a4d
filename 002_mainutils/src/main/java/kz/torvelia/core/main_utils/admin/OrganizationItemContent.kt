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

private class OrganizationItemContent(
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
        val onOpenDetails = remember(onDetails, organization) {
            { onDetails(organization) }
        }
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
