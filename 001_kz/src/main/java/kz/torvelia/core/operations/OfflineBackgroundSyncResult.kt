/*
 * Describes one background sync attempt: whether it started, why it was skipped, queue state
 * before and after, and whether the cache refreshed.
 */
package kz.torvelia.core.operations

data class OfflineBackgroundSyncResult(
    val started: Boolean,
    val skippedReason: String? = null,
    val retriedQueue: Boolean = false,
    val queueBefore: OfflineSyncState = OfflineSyncQueue.currentAccountState,
    val queueAfter: OfflineSyncState = OfflineSyncQueue.currentAccountState,
    val cacheRefreshed: Boolean = false,
    val errorMessage: String? = null,
)
