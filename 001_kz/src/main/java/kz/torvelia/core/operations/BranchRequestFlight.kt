/*
 * Holds a pending branch-list request together with its key and branch revision.
 */
package kz.torvelia.core.operations

import kotlin.Result
import kotlinx.coroutines.Deferred

internal data class BranchRequestFlight(
    val key: String,
    val branchRevision: Long,
    val request: Deferred<Result<List<OperationBranchDto>>>
)
