/*
 * Holds Compose-observable notification center state for one session token and bootstrap
 * generation, loading pages and saving setting or read changes through the operations API. A
 * shared mutex lets only one refresh or mutation run at a time, so busy, data and error are never
 * updated by two calls at once. Each call and each result is dropped once current() stops holding,
 * so an outdated instance cannot overwrite state after a token change, a new generation or a
 * branch switch. Successful saves trigger a reload from the first page.
 */
package kz.torvelia.core.main_utils

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kz.torvelia.core.operations.MarkUserNotificationsReadRequest
import kz.torvelia.core.operations.OperationsBootstrapCache
import kz.torvelia.core.operations.OptioCoreSessionStore
import kz.torvelia.core.operations.OptioOperationsApi
import kz.torvelia.core.operations.UpdateUserNotificationSettingRequest
import kz.torvelia.core.operations.UserNotificationCenterDto

internal class UserNotificationState(
    private val token: String?,
    private val generation: Long
) {
    var data by mutableStateOf<UserNotificationCenterDto?>(null)
        private set
    var error by mutableStateOf<String?>(null)
        private set
    var busy by mutableStateOf(false)
        private set
    var cursor by mutableStateOf<Long?>(null)
        private set
    private val api = OptioOperationsApi()
    private val mutex = Mutex()

    // True only while the same session token and bootstrap generation are active and no branch switch is running.
    private fun current() = token != null && token == OptioCoreSessionStore.token.value &&
        generation == OperationsBootstrapCache.currentGeneration() &&
        !OperationsBootstrapCache.state.value.isBranchSwitching

    /**
     * The default argument reads cursor at call time, so a plain refresh() reloads the last
     * successfully loaded page; cursor only changes on success.
     */
    suspend fun refresh(before: Long? = cursor): Unit = mutex.withLock {
        if (!current()) return@withLock
        busy = true
        try {
            // On failure data is cleared rather than kept, so the error is not shown alongside
            // stale entries.
            api.getNotifications(before)
                .onSuccess { if (current()) { data = it; cursor = before; error = null } }
                .onFailure { if (current()) { data = null; error = notificationText(NotificationText.LoadFailed) } }
        } finally { busy = false }
    }

    suspend fun setting(category: String, enabled: Boolean) =
        mutate { api.updateNotificationSetting(UpdateUserNotificationSettingRequest(category, enabled)) }

    suspend fun read(ids: List<Long> = emptyList(), through: Long? = null) =
        mutate { api.markNotificationsRead(MarkUserNotificationsReadRequest(ids, through)) }

    private suspend fun mutate(action: suspend () -> Result<Map<String, String>>) {
        var saved = false
        mutex.withLock {
            if (!current()) return
            busy = true
            try {
                action()
                    .onSuccess { saved = true }
                    .onFailure { error = notificationText(NotificationText.SaveFailed) }
            } finally { busy = false }
        }
        // The reload runs after the lock is released, because kotlinx Mutex is not reentrant and
        // calling refresh inside withLock would suspend forever.
        if (saved) refresh(before = null)
    }
}
