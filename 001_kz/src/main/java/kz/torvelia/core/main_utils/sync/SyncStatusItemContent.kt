/*
 * Renders the header row of an offline-sync screen as a lazy-list item: a title, a connectivity
 * line and an optional recovery status on the left, then an optional back button and a retry
 * button on the right. Every input arrives through the constructor, so the class keeps no state of
 * its own. It reads state.isOnline and recoverySyncStatus.value during composition. Because
 * recoverySyncStatus is a MutableState, writing a new value into it recomposes this item and
 * shows, changes or hides the status line.
 */
package kz.torvelia.core.main_utils.sync

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.operations.OfflineSyncState
import kz.torvelia.core.operations.OptioOperationsApi
import kz.torvelia.core.theme.OptioThemeColors

internal class SyncStatusItemContent(
    private val onBack: (() -> Unit)?,
    private val scope: CoroutineScope,
    private val api: OptioOperationsApi,
    private val actionableRetryCount: Int,
    private val colors: OptioThemeColors,
    private val state: OfflineSyncState,
    private val recoverySyncStatus: MutableState<String?>
) {
    @Composable operator fun invoke(item: LazyItemScope) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weight 1f gives this column all the width the buttons leave, so long status text
            // wraps instead of pushing the buttons out of the row.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = localizedUiText(
                        ru = "Синхронизация",
                        kk = "Синхрондау",
                        en = "Synchronization",
                        tr = "Senkronizasyon"
                    ),
                    color = colors.textPrimary,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold
                )
                // Text and colour both branch on the same isOnline flag: online pairs the
                // ready-to-send message with the success colour, and offline pairs the
                // saved-locally message with the danger colour.
                Text(
                    text = if (state.isOnline) {
                        localizedUiText(
                            ru = "Онлайн · очередь готова к отправке",
                            kk = "Онлайн · кезек жіберуге дайын",
                            en = "Online · queue is ready to send",
                            tr = "Cevrimici · kuyruk gonderime hazir"
                        )
                    } else {
                        localizedUiText(
                            ru = "Офлайн · документы сохраняются локально",
                            kk = "Офлайн · құжаттар құрылғыда сақталады",
                            en = "Offline · documents are saved locally",
                            tr = "Cevrimdisi · belgeler yerel olarak kaydedilir"
                        )
                    },
                    color = if (state.isOnline) colors.success else colors.danger,
                    fontSize = 13.sp
                )
                // When the value is null, no third line is drawn and the column holds only two
                // lines.
                recoverySyncStatus.value?.let { status ->
                    Text(
                        text = status,
                        color = colors.textSecondary,
                        fontSize = 12.sp
                    )
                }
            }
            // A null onBack leaves out the back button entirely, so the retry button sits directly
            // after the text column.
            onBack?.let {
                OutlinedButton(
                    onClick = it,
                    modifier = Modifier.padding(end = 8.dp)
                ) {
                    SyncStatusBackLabel()
                }
            }
            // The recovery coroutine runs in the injected scope, so it is cancelled when that
            // scope is. The button is enabled only for a positive count: 0 or any negative count
            // leaves it disabled.
            Button(
                onClick = { scope.launch { api.processOfflineQueue() } },
                enabled = actionableRetryCount > 0
            ) {
                // The label receives the same count that decides whether the button is enabled.
                SyncStatusRetryLabel(actionableRetryCount)
            }
        }
    }
}

@Composable
private fun SyncStatusBackLabel() {
    Text(localizedUiText(ru = "Назад", kk = "Артқа", en = "Back", tr = "Geri"))
}

/** "Retry" with the number of items a retry would send, when there are any. */
@Composable
private fun SyncStatusRetryLabel(actionableRetryCount: Int) {
    Text(
        localizedUiText(ru = "Повторить", kk = "Қайталау", en = "Retry", tr = "Yeniden dene") +
            if (actionableRetryCount > 0) " ($actionableRetryCount)" else "",
    )
}
