/*
 * Deduplicates concurrent suspending requests. A mutex-guarded map holds one CompletableDeferred
 * per key. The first caller runs the block and completes the deferred, and later callers with an
 * equal key await that same result. The owner removes the entry when it finishes, so only
 * overlapping calls share a result.
 */
package kz.torvelia.core.operations

import androidx.compose.runtime.internal.StabilityInferred
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@StabilityInferred(parameters = 0)
object RuntimeGetRequestRegistry {
    private val mutex = Mutex()
    private val requests = mutableMapOf<RequestKey, CompletableDeferred<Result<Any>>>()

    // Callers with an equal key share one in-flight request instead of starting their own.
    suspend fun <T : Any> run(key: RequestKey, block: suspend () -> Result<T>): Result<T> {
        val ownRequest = CompletableDeferred<Result<Any>>()
        // isActive skips an entry that has already completed, so a finished result is never reused
        // and the caller registers its own deferred instead.
        val request = mutex.withLock {
            (requests[key]?.takeIf { it.isActive } ?: ownRequest.also { requests[key] = it })
        }
        if (request !== ownRequest) {
            @Suppress("UNCHECKED_CAST")
            return request.await().map { it as T }
        }

        try {
            val result = block().map { it as Any }
            ownRequest.complete(result)
            @Suppress("UNCHECKED_CAST")
            return result.map { it as T }
        } catch (error: Throwable) {
            // Waiting callers receive the error as a failed Result, including cancellation, while
            // the owner rethrows it.
            ownRequest.complete(Result.failure(error))
            throw error
        } finally {
            // The identity check keeps a newer owner's entry, such as one registered after
            // clear(), from being removed.
            mutex.withLock { if (requests[key] === ownRequest) requests.remove(key) }
        }
    }

    suspend fun clear() {
        mutex.withLock { requests.clear() }
    }

    data class RequestKey(
        val method: String,
        val baseUrl: String,
        val path: String,
        val session: OptioCoreSessionSnapshot,
        val generation: Long,
    )

    fun key(method: String, baseUrl: String, path: String, session: OptioCoreSessionSnapshot, generation: Long): RequestKey {
        return RequestKey(
            method = method,
            baseUrl = baseUrl,
            path = path,
            session = session,
            generation = generation,
        )
    }
}
