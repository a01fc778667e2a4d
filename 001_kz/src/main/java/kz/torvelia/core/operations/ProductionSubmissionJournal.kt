/*
 * Keeps at most one pending production-batch request per owner, stored as a JSON list through the
 * injected load and save functions, so that an interrupted submission can be resumed or cancelled
 * later. submit records the request before calling send and removes it only after a successful
 * result. cancelPending sends the stored request and removes it once the server's answer is
 * accepted. Both methods take the in-process mutex without waiting, then the external lock from
 * acquireLock, and release them in reverse order.
 */
package kz.torvelia.core.operations

import java.util.concurrent.CancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

internal class ProductionSubmissionJournal(
    private val load: () -> String?,
    private val save: (String) -> Unit,
    private val acquireLock: () -> () -> Unit = { {} },
) {
    private val mutex = Mutex()
    private val json = Json { encodeDefaults = true }

    // A null load gives an empty list, while two entries with the same owner make the journal
    // unreadable, so every caller fails.
    private fun entries(): List<PendingProduction> {
        val value = load()?.let {
            json.decodeFromString(ListSerializer(PendingProduction.serializer()), it)
        }.orEmpty()
        if (value.map { it.owner }.distinct().size != value.size) {
            error("Повреждён журнал выпусков")
        }
        return value
    }

    fun pending(owner: OfflineSyncOwner): OperationCreateProductionBatchRequest? =
        entries().singleOrNull { it.owner == owner }?.request

    suspend fun cancelPending(
        owner: OfflineSyncOwner,
        send: suspend (OperationCreateProductionBatchRequest) -> Result<OperationProductionResolutionDto>,
    ): Result<OperationProductionResolutionDto> {
        // tryLock never suspends, so a concurrent call fails at once instead of queuing.
        if (!mutex.tryLock()) {
            return Result.failure(IllegalStateException("Выпуск уже отправляется"))
        }
        // If acquireLock throws, release stays null and only the mutex is unlocked.
        var release: (() -> Unit)? = null
        return try {
            release = acquireLock()
            val request = pending(owner) ?: error("Нет выпуска для отмены")
            val result = send(request).getOrThrow()
            // CANCELLED is accepted as is, and COMMITTED only with a batch of the owner's
            // organization and a non-blank id; otherwise the entry is kept.
            val valid = when (result.status) {
                "CANCELLED" -> true
                "COMMITTED" -> {
                    val batch = result.batch
                    batch != null &&
                        batch.organizationId == owner.organizationId &&
                        batch.id.isNotBlank()
                }
                else -> false
            }
            check(valid) { "Сервер не подтвердил результат отмены" }
            // Entries are re-read before saving, so other owners' entries are preserved.
            save(json.encodeToString(ListSerializer(PendingProduction.serializer()), entries().filter { it.owner != owner }))
            Result.success(result)
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            Result.failure(exception)
        } finally {
            try {
                release?.invoke()
            } finally {
                mutex.unlock()
            }
        }
    }

    suspend fun submit(
        owner: OfflineSyncOwner,
        newRequest: OperationCreateProductionBatchRequest?,
        send: suspend (OperationCreateProductionBatchRequest) -> Result<OperationProductionBatchDto>,
    ): Result<OperationProductionBatchDto> {
        if (!mutex.tryLock()) {
            return Result.failure(IllegalStateException("Выпуск уже отправляется"))
        }
        var release: (() -> Unit)? = null
        return try {
            release = acquireLock()
            require(owner.userId.isNotBlank() && owner.organizationId.isNotBlank())
            val previousEntries = entries()
            val previous = previousEntries.singleOrNull { it.owner == owner }
            // A new request is refused while one is pending; call again with null to resume it.
            if (newRequest != null && previous != null) {
                error("Сначала проверь незавершённый выпуск")
            }
            val request = previous?.request ?: newRequest
                ?: error("Нет выпуска для восстановления")
            require(request.idempotencyKey.isNotBlank())
            // Record the request before sending it; it is removed once the send succeeds.
            if (previous == null) {
                save(
                    json.encodeToString(
                        ListSerializer(PendingProduction.serializer()),
                        previousEntries + PendingProduction(owner, request),
                    ),
                )
            }
            // A failed send leaves the entry for a retry, and a save error here becomes a failure.
            send(request).onSuccess {
                save(
                    json.encodeToString(
                        ListSerializer(PendingProduction.serializer()),
                        entries().filter { it.owner != owner },
                    ),
                )
            }
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            Result.failure(exception)
        } finally {
            // The nested finally unlocks the mutex even when release throws.
            try {
                release?.invoke()
            } finally {
                mutex.unlock()
            }
        }
    }
}
