/*
 * Runs one background sync pass at a time for the current session. A pass retries ready items in
 * the offline queue, optionally refreshes the bootstrap cache delta, records a telemetry event and
 * returns what happened. runOnce wraps runLocked in a non-blocking mutex, so a concurrent call
 * returns "already_running" instead of waiting. The cooldown state in lastRunAt and lastRunSession
 * is shared across calls and is written only while the lock is held. markOffline skips the lock
 * and only flags the queue as offline.
 */
package kz.torvelia.core.operations

import kotlinx.coroutines.sync.Mutex
import kz.torvelia.core.getPlatformTimeMillis

internal object OfflineBackgroundSyncCoordinator {
    private const val DEFAULT_COOLDOWN_MS = 60_000L
    private val runMutex = Mutex()
    /**
     * Time and session of the last pass that got past the cooldown check; these are read and
     * written only inside runLocked, under runMutex.
     */
    private var lastRunAt: Long? = null
    private var lastRunSession: OptioCoreSessionSnapshot? = null

    suspend fun markOffline(): OfflineBackgroundSyncResult {
        OfflineSyncQueue.markOnline(false)
        return OfflineBackgroundSyncResult(
            started = false,
            skippedReason = "offline",
            queueBefore = OfflineSyncQueue.currentAccountState,
            queueAfter = OfflineSyncQueue.currentAccountState,
        )
    }

    suspend fun runOnce(
        api: OptioOperationsApi = OptioOperationsApi(),
        force: Boolean = false,
        refreshBootstrapDelta: Boolean = false,
        cooldownMs: Long = DEFAULT_COOLDOWN_MS,
    ): OfflineBackgroundSyncResult {
        // tryLock fails at once when another pass holds the lock, so overlapping triggers are
        // dropped rather than queued.
        if (!runMutex.tryLock()) {
            return OfflineBackgroundSyncResult(started = false, skippedReason = "already_running")
        }
        return try {
            runLocked(api = api, force = force, refreshBootstrapDelta = refreshBootstrapDelta, cooldownMs = cooldownMs)
        } finally {
            runMutex.unlock()
        }
    }

    private suspend fun runLocked(
        api: OptioOperationsApi,
        force: Boolean,
        refreshBootstrapDelta: Boolean,
        cooldownMs: Long,
    ): OfflineBackgroundSyncResult {
        val session = OptioCoreSessionStore.snapshot.value
            ?: return OfflineBackgroundSyncResult(started = false, skippedReason = "no_session")
        val sessionApi = api.forSession(session)

        val now = getPlatformTimeMillis()
        val lastRun = lastRunAt
        // The cooldown applies only to the same session object. For example, a last run at 1000
        // with now at 50000 and a cooldown of 60000 gives 49000 < 60000, so the pass is skipped.
        // With force, or after a session change, the pass goes ahead.
        if (!force && lastRunSession === session && lastRun != null && now - lastRun < cooldownMs) {
            return OfflineBackgroundSyncResult(started = false, skippedReason = "cooldown")
        }
        // These are set before the idle check, so an idle pass also starts a new cooldown window.
        lastRunAt = now
        lastRunSession = session

        val queueBefore = OfflineSyncQueue.currentAccountState
        // Without force or a delta request, there is nothing to do when no queued items are ready
        // to retry.
        if (!force && !refreshBootstrapDelta && queueBefore.retryReadyCount <= 0) {
            return OfflineBackgroundSyncResult(
                started = false,
                skippedReason = "idle",
                queueBefore = queueBefore,
                queueAfter = queueBefore,
            )
        }

        OfflineSyncQueue.markOnline(true)

        val retriedQueue = queueBefore.retryReadyCount > 0
        val queueAfterRetry = if (retriedQueue) {
            OfflineSyncQueue.retryAll(api = sessionApi)
        } else {
            OfflineSyncQueue.currentAccountState
        }
        // The session can change while the retries suspend; this check after each suspending step
        // stops the pass from going on for the old session.
        if (OptioCoreSessionStore.snapshot.value !== session) return changedSessionResult()

        // A delta refresh is attempted only when the cache already holds data.
        val cacheResult = if (refreshBootstrapDelta && OperationsBootstrapCache.state.value.hasData) {
            OperationsBootstrapCache.refreshDelta(api = sessionApi)
        } else {
            null
        }
        if (OptioCoreSessionStore.snapshot.value !== session) return changedSessionResult()

        // Only a failed cache refresh sets the error message; the outcome of the queue retries
        // shows only in the counts.
        val errorMessage = cacheResult?.exceptionOrNull()?.let { it.message ?: it.toString() }
        MobileTelemetry.record(
            api = sessionApi,
            name = "mobile.sync.background",
            area = "sync",
            durationMs = getPlatformTimeMillis() - now,
            metadata = mapOf(
                "retriedQueue" to retriedQueue.toString(),
                "queueBefore" to queueBefore.retryReadyCount.toString(),
                "queueAfter" to queueAfterRetry.retryReadyCount.toString(),
                "cacheRefreshed" to (cacheResult != null).toString(),
                "status" to if (errorMessage == null) "success" else "failure",
            ),
        )
        if (OptioCoreSessionStore.snapshot.value !== session) return changedSessionResult()

        return OfflineBackgroundSyncResult(
            started = true,
            retriedQueue = retriedQueue,
            queueBefore = queueBefore,
            queueAfter = OfflineSyncQueue.currentAccountState,
            cacheRefreshed = cacheResult?.isSuccess == true,
            errorMessage = errorMessage,
        )
    }

    /**
     * Used only after the pass has begun, so started is true. queueBefore is an empty
     * OfflineSyncState, and queueAfter reads the current account state.
     */
    private fun changedSessionResult(): OfflineBackgroundSyncResult =
        OfflineBackgroundSyncResult(
            started = true,
            skippedReason = "session_changed",
            queueBefore = OfflineSyncState(),
            queueAfter = OfflineSyncQueue.currentAccountState,
        )
}
