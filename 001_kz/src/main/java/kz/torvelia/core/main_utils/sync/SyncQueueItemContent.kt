/*
 * Renders one offline sync queue entry as a card, wiring its retry, dismiss and clear-error
 * callbacks to the given scope, api and shared message states.
 */
package kz.torvelia.core.main_utils.sync

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import kz.torvelia.core.formatPlatformDateTime
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.operations.OfflineSyncQueue
import kz.torvelia.core.operations.OfflineSyncStatus
import kz.torvelia.core.theme.optioColors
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

/** Sends this one item again now; the queue records the outcome on the item. */
private fun retryAction(scope: CoroutineScope, item: OfflineSyncItem, api: OptioOperationsApi): () -> Unit = {
    scope.launch { OfflineSyncQueue.retry(item.id, api) }
}

/** Removes the item from the queue. */
private fun dismissAction(item: OfflineSyncItem): () -> Unit = { OfflineSyncQueue.clearItem(item.id) }

/**
 * A conflicting item is kept as the local version (it stops being sent); any other item is removed
 * with its error. The outcome shows in localCacheMessage, a failure in queueClearError.
 */
private fun clearErrorAction(
    item: OfflineSyncItem,
    localCacheMessage: MutableState<String?>,
    queueClearError: MutableState<String?>,
): () -> Unit = {
    queueClearError.value = null
    runCatching {
        if (item.status == OfflineSyncStatus.CONFLICT) OfflineSyncQueue.markConflictKeptLocal(item.id) else OfflineSyncQueue.clearItem(item.id)
    }.onSuccess {
        localCacheMessage.value = localizedUiText("«{title}»: оставлено локально", "«{title}»: жергілікті қалдырылды", "“{title}”: kept locally", "“{title}”: yerelde tutuldu", "title" to item.title)
    }.onFailure { queueClearError.value = it.message }
}

/** One queue item: title, status and message, and the actions its status allows. */
@Composable
private fun SyncQueueCard(
    item: OfflineSyncItem,
    showPayloadPreview: Boolean,
    onRetry: () -> Unit,
    onDismiss: () -> Unit,
    onClearSyncError: () -> Unit,
) {
    val colors = optioColors()
    val failed = item.status == OfflineSyncStatus.FAILED || item.status == OfflineSyncStatus.CONFLICT || item.status == OfflineSyncStatus.BLOCKED
    Surface(
        modifier = Modifier.fillMaxWidth().widthIn(max = 1180.dp),
        shape = RoundedCornerShape(8.dp),
        color = colors.card,
        border = BorderStroke(1.dp, if (failed) colors.danger.copy(alpha = 0.45f) else colors.border),
    ) {
        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(item.title, fontWeight = FontWeight.SemiBold, color = colors.textPrimary)
            Text(
                listOf(item.status.name, item.userMessage.ifBlank { item.lastError }).filter(String::isNotBlank).joinToString(" · "),
                fontSize = 12.sp,
                color = if (failed) colors.danger else colors.textSecondary,
            )
            if (showPayloadPreview) Text("${item.type} · ${formatPlatformDateTime(item.createdAt)}", fontSize = 11.sp, color = colors.textMuted)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                if (item.retryable && item.status != OfflineSyncStatus.SENT) {
                    TextButton(onClick = onRetry) { Text(localizedUiText("Отправить", "Жіберу", "Send", "Gönder"), color = colors.accent) }
                }
                if (failed) {
                    TextButton(onClick = onClearSyncError) {
                        Text(localizedUiText("Оставить локально", "Жергілікті қалдыру", "Keep locally", "Yerelde tut"), color = colors.textSecondary)
                    }
                }
                TextButton(onClick = onDismiss) { Text(localizedUiText("Убрать", "Алып тастау", "Remove", "Kaldır"), color = colors.textSecondary) }
            }
        }
    }
}
