/*
 * Suspends until the given drawer has finished animating to its open state.
 */
package kz.torvelia.core.main_utils

import androidx.compose.material3.DrawerState

private suspend fun openDrawer(drawerState: DrawerState) {
    drawerState.open()
}
