/*
 * Builds one dropdown entry per organization for a company picker, using two states owned by the
 * caller. Choosing an entry closes the menu and stores that organization's id. The stored id
 * decides which entry shows a check.
 */
package kz.torvelia.core.main_utils.admin

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import kz.torvelia.auth.api.OrganizationDto

internal class AdminSettingsPanelCompanyMenuItems(
    val organizations: List<OrganizationDto>,
    val companyMenuOpen: MutableState<Boolean>,
    val selectedOrganizationId: MutableState<String>,
) {
    @Composable
    operator fun invoke(
        scope: ColumnScope,
    ) {
        // Entries follow list order, and an empty list renders none. If two organizations share an
        // id, both show the check when that id is selected.
        for (organization in organizations) {
            // The click lambda is remembered per organization, so recomposition reuses the same
            // handler for the same item.
            DropdownMenuItem(
                text = { Text(organization.name) },
                onClick = remember(organization) {
                    { companyMenuOpen.value = false; selectedOrganizationId.value = organization.id }
                },
                // The currently selected organization is marked with a check icon.
                leadingIcon = if (organization.id == selectedOrganizationId.value) ({ Icon(Icons.Default.Check, contentDescription = null) }) else null,
                trailingIcon = null,
            )
        }
    }
}
