/*
 * Loads branches through OperationsBootstrapCache.loadBranches, passing true as its flag, and
 * returns that Result unchanged.
 */
package kz.torvelia.core.main_utils.organization

import kz.torvelia.core.operations.OperationBranchDto
import kz.torvelia.core.operations.OperationsBootstrapCache
import kz.torvelia.core.operations.OptioOperationsApi

internal suspend fun fetchBranches(api: OptioOperationsApi): Result<List<OperationBranchDto>> {
    return OperationsBootstrapCache.loadBranches(api, true)
}
