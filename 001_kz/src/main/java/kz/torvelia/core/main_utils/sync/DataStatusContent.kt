/*
 * Renders a status panel for cached operations data and the offline sync queue: a status mark, a
 * headline and a detail line, an optional error line and a refresh button, with a thin progress
 * bar underneath while work is running. The headline comes from the busy flag and the queue
 * counts, and the detail line from the cache state. The button launches an offline sync on the
 * given scope.
 */
package kz.torvelia.core.main_utils.sync

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kz.torvelia.core.formatPlatformDateTime
import kz.torvelia.core.operations.OfflineSyncState
import kz.torvelia.core.operations.OperationsBootstrapCacheState
import kz.torvelia.core.operations.OptioOperationsApi
import kz.torvelia.core.theme.OptioThemeColors

@Composable
internal fun DataStatusContent(
    isBusy: Boolean,
    colors: OptioThemeColors,
    queue: OfflineSyncState,
    scope: CoroutineScope,
    api: OptioOperationsApi,
    copy: DataStatusCopy,
    dataDelegate: State<OperationsBootstrapCacheState>,
) {
    Column {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 18.dp, vertical = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            StatusMark(queue.isOnline)
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(3.dp),
            ) {
                // Busy is checked first, so it wins over the queue counts. Otherwise any queued
                // item shows the offline text even when online: pendingCount 2 and failedCount 0
                // give 2, which is not 0.
                Text(
                    text = when {
                        isBusy -> copy.updating
                        queue.pendingCount + queue.failedCount == 0 -> copy.ready
                        else -> copy.offline
                    },
                    color = colors.textPrimary,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                // A known refresh time yields the updated label plus the formatted time. Without
                // one, hasData chooses between the data-available and no-data texts.
                Text(
                    text = dataDelegate.value.lastRefreshAt
                        ?.let { "${copy.updated} ${formatPlatformDateTime(it)}" }
                        ?: if (dataDelegate.value.hasData) {
                            copy.dataAvailable
                        } else {
                            copy.noData
                        },
                    color = colors.textSecondary,
                    fontSize = 13.sp,
                )
                // Null or blank messages add no row, and a long message is cut to one ellipsized
                // line so the row keeps its height.
                dataDelegate.value.errorMessage?.takeIf(String::isNotBlank)?.let { message ->
                    Text(
                        text = message,
                        color = colors.danger,
                        fontSize = 12.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }

            Button(
                onClick = remember(scope, api) {
                    {
                        scope.launch {
                            api.processOfflineQueue()
                        }
                        // The explicit Unit gives the lambda the () -> Unit type that onClick
                        // expects, instead of returning the launched Job.
                        Unit
                    }
                },
                enabled = !isBusy,
            ) { RefreshSyncLabel(copy) }
        }

        // The bar is indeterminate because no progress value is passed, and it only appears while
        // isBusy is true.
        if (isBusy) {
            LinearProgressIndicator(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(3.dp),
                color = colors.accent,
                trackColor = colors.border.copy(alpha = 0.45f),
            )
        }
    }
}

@Composable
private fun RefreshSyncLabel(copy: DataStatusCopy) {
    Text(copy.refreshAll)
}
