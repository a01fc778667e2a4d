/*
 * Returns employees from the first non-empty source in a fixed order, falling back to the API.
 */
package kz.torvelia.core.main_utils.organization

import androidx.compose.runtime.MutableState

import kz.torvelia.core.operations.OperationBootstrapDataDto
import kz.torvelia.core.operations.OperationUserDto
import kz.torvelia.core.operations.OptioOperationsApi

internal suspend fun fetchEmployees(
    cached: OperationBootstrapDataDto?,
    freshBootstrap: OperationBootstrapDataDto?,
    runtimeSnapshot: OrganizationAdministrationRuntimeSnapshot?,
    api: OptioOperationsApi,
    employees: MutableState<List<OperationUserDto>>
): Result<List<OperationUserDto>> {
    val cachedEmployees = cached?.profile?.employees
    val snapshotEmployees = runtimeSnapshot?.employees
    // The order is: cached bootstrap profile, current state once a fresh bootstrap exists, runtime
    // snapshot, then the API.
    return when {
        // Empty cached or snapshot lists count as missing, so they never stop the fallthrough.
        !cachedEmployees.isNullOrEmpty() -> Result.success(cachedEmployees)
        freshBootstrap != null && employees.value.isNotEmpty() -> Result.success(employees.value)
        // The snapshot is consulted only when neither the cache nor the fresh-bootstrap state
        // supplied employees.
        !snapshotEmployees.isNullOrEmpty() -> Result.success(snapshotEmployees)
        else -> api.listCurrentOrganizationEmployees()
    }
}
