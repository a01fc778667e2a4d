/*
 * Draws the top dashboard bar, choosing its layout from the platform name: on desktop, a flat
 * fixed-height card with an end-aligned, horizontally scrolling row of buttons; elsewhere, a card
 * that grows to fit a right-aligned vertical stack. Both layouts get the same callbacks, balance
 * and permission flags, and share one menu-expanded state owned here, which children change only
 * through onToggleMenu.
 */
package kz.torvelia.core.main_utils.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import kz.torvelia.core.platform
import kz.torvelia.core.theme.optioColors

/**
 * The balance and permission flags are not read here, only forwarded to whichever button set is
 * shown.
 */
@Composable
fun DesktopTopDashboard(
    onMenuItemClick: (String) -> Unit,
    onLoginHistoryClick: () -> Unit,
    balanceTenge: Long,
    canManageOrganizations: Boolean,
    canConfigureDashboard: Boolean
) {
    // remember keeps the menu open or closed across recompositions, and the state is lost when
    // this leaves the composition.
    var menuExpanded by remember { mutableStateOf(false) }
    // Case-insensitive substring test: a name such as "Desktop JVM" becomes "desktop jvm" and
    // matches, while any name without "desktop" takes the stacked layout.
    val isDesktop = platform.name.lowercase().contains("desktop")
    val colors = optioColors()

    // On desktop the container uses the app background colour so the bar blends into the window,
    // elsewhere the card colour.
    Card(
        modifier = if (isDesktop) {
            // A fixed 54dp height holds a single row of buttons.
            Modifier
                .fillMaxWidth()
                .height(54.dp)
        } else {
            // The height follows the content, so the card grows with the stacked buttons.
            Modifier
                .fillMaxWidth()
                .wrapContentHeight()
        },
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (isDesktop) colors.appBackground else colors.card
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        if (isDesktop) {
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The row scrolls when the buttons overflow the width, and the parent's
                // Arrangement.End pins it to the right when it is narrower.
                LazyRow(
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // This is called inside the LazyRow content, so it adds buttons as lazy items,
                    // and each toggle writes menuExpanded, causing recomposition.
                    dashboardButtons(
                        onMenuItemClick = onMenuItemClick,
                        onLoginHistoryClick = onLoginHistoryClick,
                        balanceTenge = balanceTenge,
                        canManageOrganizations = canManageOrganizations,
                        canConfigureDashboard = canConfigureDashboard,
                        menuExpanded = menuExpanded,
                        setMenuExpanded = { menuExpanded = it }
                    )
                }
            }
        } else {
            // Other platforms: buttons stacked vertically
            androidx.compose.foundation.layout.Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(8.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.End
            ) {
                DashboardButtonsColumn(
                    onMenuItemClick = onMenuItemClick,
                    onLoginHistoryClick = onLoginHistoryClick,
                    balanceTenge = balanceTenge,
                    canManageOrganizations = canManageOrganizations,
                    canConfigureDashboard = canConfigureDashboard,
                    menuExpanded = menuExpanded,
                    setMenuExpanded = { menuExpanded = it }
                )
            }
        }
    }
}
