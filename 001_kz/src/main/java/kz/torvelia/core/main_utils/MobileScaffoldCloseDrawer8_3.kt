/*
 * Closes the given drawer, suspending the calling coroutine until the close finishes.
 */
package kz.torvelia.core.main_utils

import androidx.compose.material3.DrawerState

private suspend fun closeDrawer(drawerState: DrawerState) {
    drawerState.close()
}
