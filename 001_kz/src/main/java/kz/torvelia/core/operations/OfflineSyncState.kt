/*
 * Derives sync counters from a serializable list of items: status counts are fixed at
 * construction, while retry counts are recomputed against the clock on each read.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable
import kz.torvelia.core.platformTimeMillis

@Serializable
data class OfflineSyncState(
    val isOnline: Boolean = true,
    val lastSyncAt: Long? = null,
    val items: List<OfflineSyncItem> = emptyList()
) {
    /**
     * Stored once, so only a copy with new items refreshes it.
     */
    val pendingCount: Int = items.count {
        it.status == OfflineSyncStatus.PENDING ||
            it.status == OfflineSyncStatus.SYNCING ||
            it.status == OfflineSyncStatus.SENDING
    }

    val failedCount: Int = items.count {
        it.status == OfflineSyncStatus.FAILED || it.status == OfflineSyncStatus.CONFLICT
    }

    /**
     * A non-retryable FAILED item also counts in failedCount.
     */
    val blockedCount: Int = items.count {
        it.status == OfflineSyncStatus.BLOCKED ||
            (it.status == OfflineSyncStatus.FAILED && !it.retryable)
    }

    val retryReadyCount: Int
        get() {
            // One reading keeps all items compared against the same instant.
            val now = platformTimeMillis
            return items.count {
                it.retryable &&
                    (it.status == OfflineSyncStatus.PENDING || it.status == OfflineSyncStatus.FAILED) &&
                    (it.nextRetryAt == null || it.nextRetryAt <= now)
            }
        }

    /**
     * Example: a retryable FAILED item with nextRetryAt 5000 counts here at now 3000, and in
     * retryReadyCount at 6000.
     */
    val retryDelayedCount: Int
        get() {
            val now = platformTimeMillis
            return items.count {
                it.retryable &&
                    it.status == OfflineSyncStatus.FAILED &&
                    it.nextRetryAt != null &&
                    it.nextRetryAt > now
            }
        }
}
