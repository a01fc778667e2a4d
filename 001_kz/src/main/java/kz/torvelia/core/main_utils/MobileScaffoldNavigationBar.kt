/*
 * Shows the bottom navigation bar only when there are primary menu items and the soft keyboard is
 * hidden, and paints it in the theme's panel color. Its content is delegated to
 * MobileScaffoldNavigationBarItems, which receives the same inputs plus the bar's RowScope.
 */
package kz.torvelia.core.main_utils

import androidx.compose.material3.DrawerState
import androidx.compose.material3.NavigationBar
import androidx.compose.runtime.Composable
import kotlinx.coroutines.CoroutineScope
import kz.torvelia.core.theme.OptioThemeColors
import kz.torvelia.core.utils.model.data.MenuItem

internal class MobileScaffoldNavigationBar(val primaryMenuItems: List<MenuItem>,
    val keyboardVisible: Boolean,
    val colors: OptioThemeColors,
    val selectedMenu: String,
    val shellInteractionsBlocked: Boolean,
    val scope: CoroutineScope,
    val drawerState: DrawerState,
    val onMenuItemClick: (MenuItem) -> Unit,
    val moreLabel: String
) {

    @Composable
    operator fun invoke() {
        // When the condition fails, nothing is composed, so no empty bar takes up space.
        if (primaryMenuItems.isNotEmpty() && !keyboardVisible) {
            NavigationBar(
                containerColor = colors.panel,
            ) {
                // Here `this` is the RowScope that NavigationBar gives its content, which the
                // items need in order to place each NavigationBarItem.
                MobileScaffoldNavigationBarItems(primaryMenuItems = primaryMenuItems, colors = colors, selectedMenu = selectedMenu, shellInteractionsBlocked = shellInteractionsBlocked, scope = scope, drawerState = drawerState, onMenuItemClick = onMenuItemClick, moreLabel = moreLabel).invoke(rowScope = this)
            }
        }
    }
}
