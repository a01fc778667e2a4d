/*
 * Suspends to fetch the warehouse workspace and writes the result into the shared state holder.
 */
package kz.torvelia.core.main_utils.warehouse

import androidx.compose.runtime.MutableState
import kz.torvelia.core.operations.OptioOperationsApi

internal suspend fun loadWarehouseWorkspaceState(
    api: OptioOperationsApi,
    state: MutableState<WarehouseWorkspaceState>,
) {
    state.value = loadWarehouseWorkspace(api)
}
