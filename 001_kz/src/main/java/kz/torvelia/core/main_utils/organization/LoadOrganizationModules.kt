/*
 * Returns the first non-empty module list, checked in order: cached bootstrap, then current state
 * when a fresh bootstrap exists, then runtime snapshot. Only when all of these fail does it call
 * the API.
 */
package kz.torvelia.core.main_utils.organization

import androidx.compose.runtime.MutableState
import kz.torvelia.core.operations.OperationBootstrapDataDto
import kz.torvelia.core.operations.OperationOrganizationModuleDto
import kz.torvelia.core.operations.OptioOperationsApi

internal suspend fun loadOrganizationModules(
    cached: OperationBootstrapDataDto?,
    freshBootstrap: OperationBootstrapDataDto?,
    runtimeSnapshot: OrganizationAdministrationRuntimeSnapshot?,
    api: OptioOperationsApi,
    organizationModules: MutableState<List<OperationOrganizationModuleDto>>
): Result<List<OperationOrganizationModuleDto>> =
    when {
        !cached?.modules.isNullOrEmpty() -> Result.success(cached?.modules.orEmpty())
        // A non-empty state is used only alongside a fresh bootstrap; without one it falls through
        // to the snapshot.
        freshBootstrap != null && organizationModules.value.isNotEmpty() ->
            Result.success(organizationModules.value)
        !runtimeSnapshot?.modules.isNullOrEmpty() ->
            Result.success(runtimeSnapshot?.modules.orEmpty())
        else -> api.listOrganizationModules()
    }
