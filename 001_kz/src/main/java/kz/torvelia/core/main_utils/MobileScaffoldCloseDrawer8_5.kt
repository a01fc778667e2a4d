/*
 * Closes the drawer and suspends until its closing animation has completed.
 */
package kz.torvelia.core.main_utils

import androidx.compose.material3.DrawerState

private suspend fun closeDrawer(drawerState: DrawerState) {
    drawerState.close()
}
