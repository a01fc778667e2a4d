/*
 * Keeps a persisted journal of warehouse creation requests, at most one per owner, so an
 * unconfirmed request can be re-sent or cancelled later. Both submit and cancel write the journal
 * before calling send and remove the owner's entry only after the server result passes the checks,
 * so any failure leaves the entry in place. Calls are serialized by an in-memory mutex plus the
 * lock returned by acquireLock, whose returned function releases it.
 */
package kz.torvelia.core.operations

import java.util.concurrent.CancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

class WarehouseCreationJournal(
    private val load: () -> String?,
    private val save: (String) -> Unit,
    private val acquireLock: () -> (() -> Unit) = { {} },
) {
    // tryLock is used, not lock, so an overlapping call fails at once instead of waiting.
    private val mutex = Mutex()
    private val json = Json { encodeDefaults = true }

    private fun entries(): List<PendingWarehouse> {
        // A missing journal (load returns null) reads as an empty list.
        val rows = load()?.let { json.decodeFromString(ListSerializer(PendingWarehouse.serializer()), it) }.orEmpty()
        // Duplicate owners make singleOrNull ambiguous, so the journal is rejected outright;
        // inside submit and cancel this becomes a failed Result.
        check(rows.map { it.owner }.distinct().size == rows.size) { "Повреждён журнал создания складов" }
        return rows
    }

    fun pending(owner: OfflineSyncOwner): OperationUpsertWarehouseRequest? =
        entries().singleOrNull { it.owner == owner }?.request

    fun cancelling(owner: OfflineSyncOwner): Boolean =
        entries().singleOrNull { it.owner == owner }?.cancelling == true

    suspend fun cancel(
        owner: OfflineSyncOwner,
        send: suspend (OperationUpsertWarehouseRequest) -> Result<OperationWarehouseResolutionDto>,
    ): Result<OperationWarehouseResolutionDto> {
        // Reaching finally after tryLock succeeds ensures the mutex is always unlocked, even if
        // acquireLock throws and release stays null.
        if (!mutex.tryLock()) return Result.failure(IllegalStateException("Запрос склада уже отправляется"))
        var release: (() -> Unit)? = null
        return try {
            release = acquireLock()
            val stored = entries()
            val entry = stored.singleOrNull { it.owner == owner }
                ?: error("Нет запроса для отмены")
            // The cancelling flag is saved before sending, so after a crash submit refuses to
            // resend the same creation request.
            if (!entry.cancelling) save(json.encodeToString(ListSerializer(PendingWarehouse.serializer()), stored.map { if (it.owner == owner) it.copy(cancelling = true) else it }))
            val result = send(entry.request).getOrThrow()
            val warehouse = result.warehouse
            // Either cancelled with no warehouse, or committed into this owner's organization and branch.
            check(
                (result.status == "CANCELLED" && warehouse == null) ||
                    (result.status == "COMMITTED" && warehouse?.id?.isNotBlank() == true && warehouse.organizationId == owner.organizationId && warehouse.branchId == entry.request.branchId),
            ) { "Сервер не подтвердил результат отмены склада" }
            // Entries are re-read rather than reusing stored, so removal applies to the journal as
            // it is now.
            save(json.encodeToString(ListSerializer(PendingWarehouse.serializer()), entries().filterNot { it.owner == owner }))
            Result.success(result)
        } catch (error: CancellationException) {
            // Rethrown so coroutine cancellation is not turned into a failed Result by the generic
            // catch.
            throw error
        } catch (error: Exception) {
            Result.failure(error)
        } finally {
            try {
                // Nested try ensures a throwing release still lets the mutex unlock.
                release?.invoke()
            } finally {
                mutex.unlock()
            }
        }
    }

    suspend fun submit(
        owner: OfflineSyncOwner,
        newRequest: OperationUpsertWarehouseRequest?,
        send: suspend (OperationUpsertWarehouseRequest) -> Result<OperationWarehouseDto>,
    ): Result<OperationWarehouseDto> {
        if (!mutex.tryLock()) return Result.failure(IllegalStateException("Склад уже отправляется"))
        var release: (() -> Unit)? = null
        return try {
            release = acquireLock()
            require(owner.userId.isNotBlank() && owner.organizationId.isNotBlank())
            val stored = entries()
            val entry = stored.singleOrNull { it.owner == owner }
            // While a cancel is unfinished, submit fails until cancel completes and removes the
            // entry.
            check(entry?.cancelling != true) { "Сначала заверши отмену создания склада" }
            check(newRequest == null || entry == null) { "Сначала проверь незавершённое создание склада" }
            // The stored request wins: if a first send failed, calling submit(owner, null, send)
            // resends the same request with its original idempotencyKey.
            val request = (entry?.request ?: newRequest) ?: error("Нет склада для восстановления")
            require(request.id == null && request.idempotencyKey.isNotBlank())
            require(request.branchId.isNotBlank()) { "Выбери филиал перед созданием склада" }
            require(request.name.isNotBlank())
            // Persisted before sending so a crash or failure after this point can be recovered
            // from the journal.
            if (entry == null) save(json.encodeToString(ListSerializer(PendingWarehouse.serializer()), stored + PendingWarehouse(owner, request)))
            val result = send(request).getOrThrow()
            check(result.id.isNotBlank() && result.organizationId == owner.organizationId && result.branchId == request.branchId) {
                "Сервер не подтвердил склад выбранного филиала"
            }
            save(json.encodeToString(ListSerializer(PendingWarehouse.serializer()), entries().filterNot { it.owner == owner }))
            Result.success(result)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            Result.failure(error)
        } finally {
            try {
                release?.invoke()
            } finally {
                mutex.unlock()
            }
        }
    }
}
