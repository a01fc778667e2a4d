/*
 * Gates warehouse creation and cancellation behind the live login session and a server capability
 * check, then passes the work to a journal backed by the on-disk pending store. Both entry points
 * run in the same order: require a session, confirm it is still current, query capabilities,
 * confirm the session again, and only then let the journal call the API.
 */
package kz.torvelia.core.operations

object WarehouseCreation {
    private val journal = WarehouseCreationJournal(
        load = WarehousePendingStore::load,
        save = WarehousePendingStore::save,
        acquireLock = WarehousePendingStore::acquireSubmissionLock,
    )
    fun pending(owner: OfflineSyncOwner): OperationUpsertWarehouseRequest? = journal.pending(owner)
    fun cancelling(owner: OfflineSyncOwner): Boolean = journal.cancelling(owner)
    suspend fun cancel(expectedSession: OptioCoreSessionSnapshot?): Result<OperationWarehouseResolutionDto> {
        val session = expectedSession ?: return Result.failure(IllegalStateException("Требуется вход"))
        // Compared by reference, so an equal but newly issued snapshot still counts as a session
        // change.
        if (OptioCoreSessionStore.snapshot.value !== session) return Result.failure(OptioSessionChangedException())
        val api = OptioOperationsApi().forSession(session)
        val capability = api.warehouseCreationCapabilities().getOrNull()
        // A failed capabilities call gives null and is refused too; only exactly 1 passes.
        if (capability?.get("cancellationVersion") != 1)
            return Result.failure(IllegalStateException("Сервер пока не поддерживает безопасную отмену склада. Запрос сохранён."))
        // Checked again because the session can change while the capabilities request is
        // suspended.
        if (OptioCoreSessionStore.snapshot.value !== session) return Result.failure(OptioSessionChangedException())
        return journal.cancel(session.owner, api::cancelWarehouseCreation)
    }
    suspend fun submit(request: OperationUpsertWarehouseRequest?, expectedSession: OptioCoreSessionSnapshot?): Result<OperationWarehouseDto> {
        val session = expectedSession ?: return Result.failure(IllegalStateException("Требуется вход"))
        if (OptioCoreSessionStore.snapshot.value !== session) return Result.failure(OptioSessionChangedException())
        val api = OptioOperationsApi().forSession(session)
        val capability = api.warehouseCreationCapabilities().getOrNull()
        if (capability?.get("idempotencyVersion") != 1)
            return Result.failure(IllegalStateException("Сервер не подтвердил поддержку безопасного создания склада. Повтори позже."))
        if (OptioCoreSessionStore.snapshot.value !== session) return Result.failure(OptioSessionChangedException())
        return journal.submit(session.owner, request, api::saveWarehouse)
    }
}
