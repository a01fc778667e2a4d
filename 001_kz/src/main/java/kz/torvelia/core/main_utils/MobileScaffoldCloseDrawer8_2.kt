/*
 * Suspends the caller until the drawer's close animation completes and it settles closed.
 */
package kz.torvelia.core.main_utils

import androidx.compose.material3.DrawerState

private suspend fun closeDrawer(drawerState: DrawerState) {
    drawerState.close()
}
