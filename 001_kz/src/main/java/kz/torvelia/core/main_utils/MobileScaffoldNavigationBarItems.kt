/*
 * Renders one bottom-bar entry per primary menu item, followed by a trailing "more" entry that
 * opens the navigation drawer. The caller supplies the RowScope to invoke. Primary entries report
 * clicks through onMenuItemClick, while the more entry launches drawerState.open() on the given
 * coroutine scope. When shellInteractionsBlocked is set, every entry is disabled and its click
 * handler does nothing.
 */
package kz.torvelia.core.main_utils

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.DrawerState
import androidx.compose.material3.NavigationBarItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kz.torvelia.core.theme.OptioThemeColors
import kz.torvelia.core.utils.model.data.MenuItem

internal class MobileScaffoldNavigationBarItems(
    private val primaryMenuItems: List<MenuItem>,
    private val selectedMenu: String,
    private val shellInteractionsBlocked: Boolean,
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
    private val onMenuItemClick: (MenuItem) -> Unit,
    private val colors: OptioThemeColors,
    private val moreLabel: String,
) {

    @Composable
    operator fun invoke(rowScope: RowScope) {
        primaryMenuItems.forEach { item ->
            val selected = selectedMenu == item.id
            // An item is clickable only when its own flag allows it and the shell is not blocked.
            val enabled = item.enabled && !shellInteractionsBlocked
            // The handler is remembered per item and keyed on the values it reads, so a change in
            // selection or blocking state rebuilds it instead of keeping stale captured values.
            val onPrimaryClick = remember(item, selectedMenu, shellInteractionsBlocked, onMenuItemClick) {
                {
                    val blocked = shellInteractionsBlocked
                    val did = selectedMenu
                    val slot = item.id
                    // Clicking the already-selected item does nothing: with selectedMenu "home"
                    // and item.id "home", onMenuItemClick is skipped. The blocked check repeats
                    // the disabled state inside the handler.
                    if (!blocked && did != slot) {
                        onMenuItemClick(item)
                    }
                }
            }

            rowScope.NavigationBarItem(
                selected = selected,
                onClick = onPrimaryClick,
                icon = {
                    MobileScaffoldItemIcon(item = item)
                },
                label = {
                    MobileScaffoldItemLabel(item = item)
                },
                enabled = enabled,
            )
        }
        // The "more" item is selected when the current menu is not one of the primary items.
        val moreSelected = selectedMenu !in primaryMenuItems.map { item -> item.id }
        val moreEnabled = !shellInteractionsBlocked
        val onMoreClick = remember(scope, drawerState, shellInteractionsBlocked) {
            {
                if (!shellInteractionsBlocked) {
                    // Opening the drawer is a suspending animation, so it runs in a coroutine
                    // launched from the caller's scope rather than directly in the click callback.
                    scope.launch { drawerState.open() }
                }
            }
        }

        // The more entry is drawn after the loop, so it is always last. With selectedMenu
        // "reports" and primary ids "home" and "tasks", it shows as selected.
        rowScope.NavigationBarItem(
            selected = moreSelected,
            onClick = onMoreClick,
            icon = {
                MobileScaffoldMoreIcon(colors = colors)
            },
            label = {
                MobileScaffoldMoreLabel(text = moreLabel)
            },
            enabled = moreEnabled,
        )
    }
}
