/*
 * One process-wide reentrant lock serializes offline queue work. withOfflineQueueLock releases it
 * even when the block throws.
 */
package kz.torvelia.core.operations

import java.util.concurrent.locks.ReentrantLock

internal object OfflineQueueLock {
    private val delegate = ReentrantLock()

    fun lock() = delegate.lock()

    fun unlock() = delegate.unlock()
}

internal inline fun <T> withOfflineQueueLock(block: () -> T): T {
    OfflineQueueLock.lock()
    try {
        return block()
    } finally {
        OfflineQueueLock.unlock()
    }
}
