/*
 * Renders one offline sync queue entry as a card, wiring its retry, dismiss and clear-error
 * callbacks to the given scope, api and shared message states.
 */
package kz.torvelia.core.main_utils.sync

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import kz.torvelia.core.operations.OfflineSyncItem
import kz.torvelia.core.operations.OptioOperationsApi

internal class SyncQueueItemContent(
    private val items: List<OfflineSyncItem>,
    private val showPayloadPreview: Boolean,
    private val scope: CoroutineScope,
    private val api: OptioOperationsApi,
    private val localCacheMessage: MutableState<String?>,
    private val queueClearError: MutableState<String?>,
) {
    /**
     * As a LazyItemScope extension, this can only be called inside a lazy list item block.
     */
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // The index must lie within items, or this throws IndexOutOfBoundsException.
        val item = items[index]
        // The remember keys keep each callback instance across recompositions until the item
        // changes, or, for retry, the scope or api.
        SyncQueueCard(
            item = item,
            showPayloadPreview = showPayloadPreview,
            onRetry = remember(scope, item, api) { retryAction(scope, item, api) },
            onDismiss = remember(item) { dismissAction(item) },
            // Keyed on the item only; the message states are read through when the action runs.
            onClearSyncError = remember(item) { clearErrorAction(item, localCacheMessage, queueClearError) },
        )
    }
}
