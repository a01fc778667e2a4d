/*
 * Suspending helper that animates the passed drawer closed and returns once done.
 */
package kz.torvelia.core.main_utils

import androidx.compose.material3.DrawerState

private suspend fun closeDrawer(drawerState: DrawerState) {
    drawerState.close()
}
