/*
 * Routes production-batch submission and cancellation through a journal that persists pending
 * requests via ProductionPendingStore. Both actions need a non-null session that is the very
 * instance OptioCoreSessionStore currently holds. They then bind an OptioOperationsApi to it and
 * pass the owner plus an API call to the journal.
 */
package kz.torvelia.core.operations

internal object ProductionSubmission {
    /**
     * One shared journal for all callers, whose load, save and submission-lock hooks all go to
     * ProductionPendingStore.
     */
    private val journal = ProductionSubmissionJournal(
        load = ProductionPendingStore::load,
        save = ProductionPendingStore::save,
        acquireLock = ProductionPendingStore::acquireSubmissionLock
    )

    /**
     * Reads the stored request by owner alone, with no session check.
     */
    fun pending(owner: OfflineSyncOwner): OperationCreateProductionBatchRequest? = journal.pending(owner)

    suspend fun cancelPending(
        expectedSession: OptioCoreSessionSnapshot?
    ): Result<OperationProductionResolutionDto> {
        val session = expectedSession ?: return Result.failure(IllegalStateException("Требуется вход"))
        // Only the exact current session instance may act; any other one means the user switched.
        if (OptioCoreSessionStore.snapshot.value !== session) {
            return Result.failure(OptioSessionChangedException())
        }
        val api = OptioOperationsApi().forSession(session)
        return journal.cancelPending(session.owner, api::cancelPendingProduction)
    }

    suspend fun submit(
        request: OperationCreateProductionBatchRequest?,
        expectedSession: OptioCoreSessionSnapshot?
    ): Result<OperationProductionBatchDto> {
        val session = expectedSession ?: return Result.failure(IllegalStateException("Требуется вход"))
        // Same identity check as in cancelPending, so a stale snapshot fails before any network
        // call.
        if (OptioCoreSessionStore.snapshot.value !== session) {
            return Result.failure(OptioSessionChangedException())
        }
        val api = OptioOperationsApi().forSession(session)
        // The request may be null; the journal receives it unchanged.
        return journal.submit(session.owner, request, api::createProductionBatch)
    }
}
