/*
 * Pairs a deferred bootstrap-data result with the session snapshot, generation and branch revision
 * stored alongside it; private, so only this file can use it.
 */
package kz.torvelia.core.operations

import kotlinx.coroutines.Deferred

internal data class BootstrapRefreshFlight(
    val session: OptioCoreSessionSnapshot,
    val generation: Long,
    val branchRevision: Long,
    val request: Deferred<Result<OperationBootstrapDataDto>>,
)
