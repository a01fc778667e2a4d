/*
 * Handles a management-level choice from the drawer and keeps the drawer shut around the change,
 * doing nothing while shell interactions are blocked.
 */
package kz.torvelia.core.main_utils

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.MutableState
import kz.torvelia.core.operations.OperationBranchDto

// Closes the drawer before a level change, then again once the new level has been applied.
private suspend fun switchBranch(
    shellInteractionsBlocked: Boolean,
    level: String,
    selectedManagementLabel: String,
    drawerState: DrawerState,
    backendBranches: List<OperationBranchDto>,
    managementLevelKey: String,
    onBranchChange: (String) -> Unit,
    branchSwitchError: MutableState<String?>
) {
    // The early close happens only for a different level, so picking the current label leaves the
    // drawer as it is.
    if (!shellInteractionsBlocked && level != selectedManagementLabel && drawerState.isOpen) {
        drawerState.close()
    }
    if (shellInteractionsBlocked) {
        return
    }
    val applied = applyManagementLevel(
        selectedManagementLabel,
        backendBranches,
        managementLevelKey,
        onBranchChange,
        branchSwitchError,
        level
    )
    // A false result from applyManagementLevel skips this second close.
    if (applied && drawerState.isOpen) {
        drawerState.close()
    }
}
