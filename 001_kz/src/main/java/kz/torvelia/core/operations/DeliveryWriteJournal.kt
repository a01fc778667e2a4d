/*
 * Persists pending delivery writes as a JSON list so an interrupted request is resent only with
 * its original payload and idempotency key. run takes an in-process Mutex and the supplied
 * external lock, compares the command with its stored entry, saves new entries before sending and
 * removes finished ones.
 */
package kz.torvelia.core.operations

import java.util.concurrent.CancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Журнал операций доставки для серверной идемпотентности. Хранит полезную нагрузку, чтобы после
 * сетевого сбоя или перезапуска повторялся только тот же самый запрос.
 */
class DeliveryWriteJournal(
    private val load: () -> String?,
    private val save: (String) -> Unit,
    private val lock: () -> () -> Unit,
) {
    /**
     * run uses tryLock, so a concurrent call in this process fails instead of waiting.
     */
    private val mutex = Mutex()

    private fun read(): List<PendingDeliveryWrite> =
        load()?.let { Json.decodeFromString<List<PendingDeliveryWrite>>(it) }.orEmpty()

    /** Неотправленные попытки только владельца: общий локальный кэш не смешивает разные кабинеты. */
    fun pending(owner: OfflineSyncOwner, backend: String): List<PendingDeliveryWrite> =
        read().filter { it.owner == owner && it.backend == backend }

    /**
     * Активирует первую попытку или тот же ключ для повтора. Другой вариант той же операции по заказу
     * нельзя запустить, пока в журнале остаётся запрос с исходным ключом.
     */
    suspend fun <T> run(
        command: PendingDeliveryWrite,
        retry: Boolean,
        isValidationFailure: (Throwable) -> Boolean,
        send: suspend (JsonObject) -> Result<T>,
    ): Result<T> {
        if (!mutex.tryLock()) {
            return Result.failure(IllegalStateException("Операция доставки уже отправляется"))
        }
        // Stays null if lock() throws, so finally then only unlocks the mutex.
        var release: (() -> Unit)? = null
        return try {
            // Mutex виден только внутри JVM; файловая блокировка не даёт другим процессам Optio
            // одновременно читать и перезаписывать журнал.
            release = lock()
            val rows = read()
            // Matches on every field except payload, and yields null when no row or several rows
            // match.
            val previous = rows.singleOrNull { row ->
                row.owner == command.owner && row.backend == command.backend && row.kind == command.kind &&
                    row.target == command.target && row.fulfillment == command.fulfillment
            }
            // A retry needs an identical stored entry, so it also fails when none is stored.
            if (retry && previous != command) {
                return Result.failure(IllegalStateException("Сохранённый запрос уже изменился. Обновите список."))
            }
            if (!retry && previous != null && previous != command) {
                return Result.failure(IllegalStateException("Сначала повторите сохранённый запрос с исходными параметрами"))
            }
            // After both checks, a non-null previous equals command.
            val current = previous ?: command
            // A missing or blank key throws here, which becomes a failure before anything is
            // saved.
            require((current.payload["idempotencyKey"] as? JsonPrimitive)?.content?.isNotBlank() == true)
            // Saved before send, so the entry survives a crash mid-request.
            if (previous == null) save(Json.encodeToString(rows + current))
            send(current.payload).also { result ->
                // Успешная отправка или ошибка валидации нового запроса убирают запись из журнала;
                // прочие сбои оставляют её для повтора.
                if (result.isSuccess || (previous == null && result.exceptionOrNull()?.let(isValidationFailure) == true)) {
                    // Rewrites the snapshot read under the lock, minus every row equal to current.
                    save(Json.encodeToString(rows.filterNot { it == current }))
                }
            }
        } catch (e: CancellationException) {
            // Cancellation propagates, leaving any saved entry for a retry.
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        } finally {
            // Unlocks the mutex even if releasing the file lock throws.
            try {
                release?.invoke()
            } finally {
                mutex.unlock()
            }
        }
    }
}

/**
 * Shared instance backed by the file store.
 */
val deliveryWriteJournal = DeliveryWriteJournal(
    load = DeliveryWriteStore::load,
    save = DeliveryWriteStore::save,
    lock = DeliveryWriteStore::acquireLock,
)
