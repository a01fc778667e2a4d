/*
 * Shows the offline-sync status card in a lazy list and lets the user retry queued operations.
 * Each composition reads the failed count and checks whether any retryable item is pending or
 * failed. It then hands a remembered retry callback to PendingActionsCard and shows any stored
 * send error below it in the danger color. The sending and sendError states are passed in from
 * outside, so the in-flight flag and the error message outlive recomposition.
 */
package kz.torvelia.core.main_utils.sync

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kz.torvelia.core.i18n.OptioStringKey
import kz.torvelia.core.i18n.OptioStrings
import kz.torvelia.core.operations.OfflineSyncQueue
import kz.torvelia.core.operations.OfflineSyncState
import kz.torvelia.core.operations.OfflineSyncStatus
import kz.torvelia.core.operations.OptioOperationsApi
import kz.torvelia.core.theme.OptioThemeColors

internal class DataStatusQueueItem(
    private val waitingCount: Int,
    private val queue: OfflineSyncState,
    private val copy: DataStatusCopy,
    private val scope: CoroutineScope,
    private val api: OptioOperationsApi,
    private val sending: MutableState<Boolean>,
    private val sendError: MutableState<String?>,
    private val colors: OptioThemeColors,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(
        item: LazyItemScope,
    ) {
        val failedCount = queue.failedCount
        // Retry is offered only while no send is running and at least one retryable item is
        // PENDING or FAILED. A queue with only non-retryable failures shows the counts but gives
        // no retry.
        val canRetry = !sending.value && queue.items.any {
            it.retryable &&
                (it.status == OfflineSyncStatus.PENDING || it.status == OfflineSyncStatus.FAILED)
        }
        // Keyed on scope and api, so the same callback instance is reused across recompositions
        // until either of them changes.
        val onRetry: () -> Unit = remember(scope, api) {
            {
                retryFailed(
                    scope = scope,
                    sending = sending,
                    sendError = sendError,
                    api = api,
                )
            }
        }
        PendingActionsCard(
            waitingCount = waitingCount,
            failedCount = failedCount,
            enabled = canRetry,
            strings = copy,
            onSend = onRetry,
        )
        val error = sendError.value
        if (error != null) {
            Text(
                text = error,
                color = colors.danger,
            )
        }
    }

    private fun retryFailed(
        scope: CoroutineScope,
        sending: MutableState<Boolean>,
        sendError: MutableState<String?>,
        api: OptioOperationsApi,
    ) {
        // Ignores repeated taps: while a send is in flight, a second call returns without
        // launching another retry.
        if (sending.value) return
        sending.value = true
        // Clears the previous message up front, so an old error does not linger during a new
        // attempt.
        sendError.value = null
        scope.launch {
            try {
                OfflineSyncQueue.retryAllNow(api)
            } catch (exception: CancellationException) {
                // Cancellation must propagate; only real failures show an error.
                throw exception
            } catch (_: Exception) {
                // Any other exception is replaced by a generic localized message, and its details
                // are dropped.
                sendError.value = OptioStrings.t(OptioStringKey.SyncElementFailed)
            } finally {
                // Runs on success, failure and cancellation alike, so retry is always enabled
                // again once the coroutine ends.
                sending.value = false
            }
        }
    }
}
