/*
 * Renders the offline-sync settings card: a row of mode chips, three toggle rows, three status
 * lines read from an OfflineSyncState snapshot, and two buttons that start syncs. The class keeps
 * no state of its own. Every value and callback comes from the caller, so a chip or switch change
 * shows only after the caller updates selectedMode or onlyGoodNetwork and recomposes. The sync
 * buttons launch work in the supplied CoroutineScope, so that work runs past the click and follows
 * the scope's lifetime. demoMessage is the one state shared with the file sync call, and the card
 * shows its text beneath the buttons.
 */
package kz.torvelia.core.main_utils

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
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
import kz.torvelia.core.formatPlatformDateTime
import kz.torvelia.core.operations.OfflineSyncPayloadType
import kz.torvelia.core.operations.OfflineSyncQueue
import kz.torvelia.core.operations.OfflineSyncState
import kz.torvelia.core.operations.OfflineSyncStatus
import kz.torvelia.core.operations.OptioOperationsApi
import kz.torvelia.core.theme.OptioThemeColors
import kz.torvelia.core.theme.optioColors

internal class SyncSettingsScreenContent(
    private val onlyGoodNetwork: Boolean,
    private val onGoodNetworkChanged: (Boolean) -> Unit,
    private val syncState: OfflineSyncState,
    private val syncScope: CoroutineScope,
    private val syncApi: OptioOperationsApi,
    private val selectedMode: String,
    private val onModeSelected: (String) -> Unit,
    private val demoMessage: MutableState<String?>,
    private val colors: OptioThemeColors,
) {
    /**
     * As an operator invoke, an instance is called like a composable function, for example
     * content(card), from within a composition.
     */
    @Composable
    operator fun invoke(card: ColumnScope) {
        Column(modifier = Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Each mode key is compared as a raw string with selectedMode. Exactly one chip is
                // selected when selectedMode is "automatic" or "manual", and none for any other
                // value. A click only reports the key through onModeSelected and changes nothing
                // locally.
                listOf("automatic", "manual").forEach { mode ->
                    FilterChip(
                        selected = selectedMode == mode,
                        onClick = { onModeSelected(mode) },
                        label = { SyncModeChipLabel(mode = mode) },
                    )
                }
            }
            // Image and file sync switches show fixed values and ignore changes.
            SettingSwitchRow(
                title = profileLocalized("Sync images", "Синхронизировать изображения", "Суреттерді синхрондау", "Görselleri senkronize et"),
                subtitle = profileLocalized(
                    "Visit photos, invoices, avatars and attachments.",
                    "Фото визитов, накладные, аватары и вложения.",
                    "Сапар фотолары, жүкқұжаттар, аватарлар және тіркемелер.",
                    "Ziyaret fotoğrafları, faturalar, avatarlar ve ekler.",
                ),
                checked = true,
                onCheckedChange = {},
            )
            SettingSwitchRow(
                title = profileLocalized("Sync files", "Синхронизировать файлы", "Файлдарды синхрондау", "Dosyaları senkronize et"),
                subtitle = profileLocalized(
                    "Excel, PDF, documents and external attachments.",
                    "Excel, PDF, документы и внешние вложения.",
                    "Excel, PDF, құжаттар және сыртқы тіркемелер.",
                    "Excel, PDF, belgeler ve harici ekler.",
                ),
                checked = false,
                onCheckedChange = {},
            )
            // Only this switch is wired both ways. Its checked state mirrors onlyGoodNetwork, and
            // each toggle is reported through onGoodNetworkChanged, leaving the caller to store
            // the new value.
            SettingSwitchRow(
                title = profileLocalized("Consider network quality", "Учитывать качество интернета", "Интернет сапасын ескеру", "İnternet kalitesini dikkate al"),
                subtitle = profileLocalized(
                    "On a weak network, data stays queued and is sent later.",
                    "При слабой сети данные останутся в очереди и уйдут позже.",
                    "Желі әлсіз болса, деректер кезекте қалып, кейін жіберіледі.",
                    "Zayıf ağda veriler kuyrukta kalır ve daha sonra gönderilir.",
                ),
                checked = onlyGoodNetwork,
                onCheckedChange = onGoodNetworkChanged,
            )
            // A null lastSyncAt means no sync has run yet, so a localized placeholder takes the
            // place of the formatted timestamp.
            ProfileLine(
                profileLocalized("Last synchronization", "Последняя синхронизация", "Соңғы синхрондау", "Son senkronizasyon"),
                syncState.lastSyncAt?.let { formatPlatformDateTime(it) }
                    ?: profileLocalized("Not run yet", "Еще не выполнялась", "Әлі орындалмады", "Henüz çalıştırılmadı"),
            )
            // The same count is put into all four language variants, so every language shows one
            // number. For example, a pendingCount of 3 gives "3 documents".
            ProfileLine(
                profileLocalized("Queue", "Очередь", "Кезек", "Kuyruk"),
                profileLocalized("${syncState.pendingCount} documents", "${syncState.pendingCount} документов", "${syncState.pendingCount} құжат", "${syncState.pendingCount} belge"),
            )
            // failedCount is built the same way as the queue line, so both lines change together
            // when a new syncState is passed in.
            ProfileLine(
                profileLocalized("Errors", "Ошибки", "Қателер", "Hatalar"),
                profileLocalized("${syncState.failedCount} documents", "${syncState.failedCount} документов", "${syncState.failedCount} құжат", "${syncState.failedCount} belge"),
            )
            // launch returns at once, so the click handler never waits for the image sync. Each
            // click starts a separate coroutine in syncScope.
            OutlinedButton(
                onClick = { syncScope.launch { syncImages(syncApi) } },
                modifier = Modifier.fillMaxWidth(),
            ) { Text(profileLocalized("Sync images now", "Синхронизировать изображения сейчас", "Суреттерді қазір синхрондау", "Görselleri şimdi senkronize et")) }
            // syncFiles also gets demoMessage, the same state that the text line below reads.
            OutlinedButton(
                onClick = { syncScope.launch { syncFiles(syncApi, demoMessage) } },
                modifier = Modifier.fillMaxWidth(),
            ) { Text(profileLocalized("Sync files now", "Синхронизировать файлы сейчас", "Файлдарды қазір синхрондау", "Dosyaları şimdi senkronize et")) }
            // Reading demoMessage.value here ties this line to that state, so any new value
            // redraws it, and null hides it.
            demoMessage.value?.let { Text(it, color = colors.accent, fontSize = 13.sp) }
        }
    }
}

@Composable
private fun SyncModeChipLabel(mode: String) {
    Text(
        if (mode == "automatic") profileLocalized("Automatic", "Автоматически", "Автоматты", "Otomatik")
        else profileLocalized("Manual", "Вручную", "Қолмен", "Manuel"),
    )
}

@Composable
private fun SettingSwitchRow(title: String, subtitle: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    val colors = optioColors()
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(modifier = Modifier.weight(1f)) {
            Text(title, color = colors.textPrimary, fontWeight = FontWeight.SemiBold)
            Text(subtitle, color = colors.textSecondary, fontSize = 12.sp)
        }
        Switch(checked = checked, onCheckedChange = onCheckedChange)
    }
}

@Composable
private fun ProfileLine(label: String, value: String) {
    val colors = optioColors()
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(label, modifier = Modifier.weight(1f), color = colors.textSecondary, fontSize = 13.sp)
        Text(value, color = colors.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    }
}

/** Sends the queued photos that can still be sent. */
private suspend fun syncImages(api: OptioOperationsApi) {
    OfflineSyncQueue.state.value.items
        .filter { it.type == OfflineSyncPayloadType.PHOTO && it.retryable && it.status != OfflineSyncStatus.SENT }
        .forEach { OfflineSyncQueue.retry(it.id, api) }
}

/** Sends the whole queue now and reports what is still waiting in [message]. */
private suspend fun syncFiles(api: OptioOperationsApi, message: MutableState<String?>) {
    val state = OfflineSyncQueue.retryAllNow(api)
    message.value = profileLocalized(
        "Waiting: ${state.pendingCount}, errors: ${state.failedCount}",
        "Ожидают: ${state.pendingCount}, ошибки: ${state.failedCount}",
        "Күтуде: ${state.pendingCount}, қателер: ${state.failedCount}",
        "Bekleyen: ${state.pendingCount}, hatalar: ${state.failedCount}",
    )
}
