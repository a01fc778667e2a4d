/*
 * Passes the generation, branch revision, current data and session snapshot straight to
 * OperationsBootstrapCache.refreshDeltaInternal and returns its Result unchanged.
 */
package kz.torvelia.core.operations

internal suspend fun refreshDeltaRequest(
    sessionApi: OptioOperationsApi,
    generation: Long,
    branchRevision: Long,
    current: OperationBootstrapDataDto,
    session: OptioCoreSessionSnapshot,
): Result<OperationBootstrapDataDto> = OperationsBootstrapCache.refreshDeltaInternal(
    api = sessionApi,
    generation = generation,
    branchRevision = branchRevision,
    current = current,
    session = session,
)
