/*
 * Suspends until the given drawer has finished animating to its closed state.
 */
package kz.torvelia.core.main_utils

import androidx.compose.material3.DrawerState

private suspend fun closeDrawer(drawerState: DrawerState) {
    drawerState.close()
}
