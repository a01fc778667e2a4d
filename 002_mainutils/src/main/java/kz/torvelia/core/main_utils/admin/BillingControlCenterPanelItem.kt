/*
 * Renders the billing admin header card: a localized title and subtitle, an organization picker,
 * and a refresh button. All state is hoisted into caller-owned MutableState holders, so the card
 * only reads and writes them and holds no state of its own. Opening the picker sets
 * organizationMenuOpen, and the dropdown's dismissal clears it. A refresh press changes reloadKey,
 * which the caller can observe to reload.
 */
package kz.torvelia.core.main_utils.admin

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kz.torvelia.auth.api.OrganizationDto
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.theme.OptioThemeColors

/**
 * selectedOrganization is the object shown on the button, while selectedOrganizationId is handed
 * to the menu items, so the caller must keep the two consistent.
 */
@Composable
private inline fun LazyItemScope.BillingControlCenterPanelItem(
    colors: OptioThemeColors,
    organizations: List<OrganizationDto>,
    organizationMenuOpen: MutableState<Boolean>,
    selectedOrganization: OrganizationDto,
    selectedOrganizationId: MutableState<String>,
    reloadKey: MutableIntState,
    loading: MutableState<Boolean>,
) {
    BillingPanelCard {
        Text(
            localizedUiText(
                "Центр управления billing",
                "Billing басқару орталығы",
                "Billing Control Center",
                "Billing Kontrol Merkezi",
            ),
            color = colors.textPrimary,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
        )
        Text(
            localizedUiText(
                "Только реальные настройки, счета и операции production backend.",
                "Тек production backend жүйесінің нақты баптаулары, шоттары және операциялары.",
                "Only actual production-backend settings, accounts, and operations.",
                "Yalnızca production backend gerçek ayarları, hesapları ve işlemleri.",
            ),
            color = colors.textSecondary,
            fontSize = 12.sp,
        )
        // The Box anchors the DropdownMenu to the picker button so the menu opens beside it.
        Box {
            // The button is disabled when organizations is empty, so the menu can never be opened
            // with nothing to choose.
            OutlinedButton(
                onClick = {
                    organizationMenuOpen.value = true
                },
                modifier = Modifier.widthIn(max = 560.dp),
                enabled = organizations.isNotEmpty(),
            ) {
                OrganizationButtonLabel(organization = selectedOrganization)
            }
            DropdownMenu(
                expanded = organizationMenuOpen.value,
                onDismissRequest = {
                    organizationMenuOpen.value = false
                },
            ) {
                OrganizationMenuItems(
                    organizations = organizations,
                    organizationMenuOpen = organizationMenuOpen,
                    selectedOrganizationId = selectedOrganizationId,
                )
            }
        }
        // Each press bumps reloadKey by one (for example 3 becomes 4); it is disabled while
        // loading is true, so repeated taps cannot stack increments during a load.
        OutlinedButton(
            onClick = { reloadKey.intValue = reloadKey.intValue + 1 },
            enabled = !loading.value,
        ) {
            RefreshButtonLabel(loading = loading)
        }
    }
}
