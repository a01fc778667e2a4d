/*
 * Renders the error-log part of a sync settings card from an OfflineSyncState snapshot. It keeps
 * only the items whose status is FAILED and shows each one as a title, an error line and a "what
 * to do" hint. Every visible text goes through profileLocalized with en, ru, kk and tr variants.
 * Fallback texts stand in for blank fields, so a row never shows an empty line. As an extension on
 * ColumnScope it must be called inside a Column, yet it draws its own padded inner Column.
 */
package kz.torvelia.core.main_utils

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kz.torvelia.core.operations.OfflineSyncItem
import kz.torvelia.core.operations.OfflineSyncState
import kz.torvelia.core.operations.OfflineSyncStatus
import kz.torvelia.core.theme.OptioThemeColors

/**
 * Содержимое карточки журнала ошибок синхронизации: список элементов со статусом FAILED
 * с сообщением об ошибке и подсказкой, что сделать.
 */
@Composable
internal fun ColumnScope.SyncSettingsCardContent(
    colors: OptioThemeColors,
    syncState: OfflineSyncState
) {
    // The inner Column adds 18 dp padding and 10 dp gaps between the heading and each failed item.
    Column(
        modifier = Modifier.padding(18.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Text(
            text = profileLocalized(
                en = "Error log",
                ru = "Журнал ошибок",
                kk = "Қателер журналы",
                tr = "Hata günlüğü"
            ),
            color = colors.textPrimary,
            fontWeight = FontWeight.Bold
        )
        // The filter runs again on each recomposition, and items with any other status never
        // appear, so a state holding only non-failed items shows the empty message.
        val failedItems = syncState.items.filter { it.status == OfflineSyncStatus.FAILED }
        // With zero failed items a single secondary-colour line replaces the whole list of rows.
        if (failedItems.isEmpty()) {
            Text(
                text = profileLocalized(
                    en = "There are no synchronization errors.",
                    ru = "Ошибок синхронизации нет.",
                    kk = "Синхрондау қатесі жоқ.",
                    tr = "Senkronizasyon hatası yok."
                ),
                color = colors.textSecondary,
                fontSize = 13.sp
            )
        } else {
            // Each failed item gets its own full-width Column with tighter 4 dp spacing, so its
            // three lines read as one group.
            failedItems.forEach { item ->
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    Text(
                        text = item.title,
                        color = colors.textPrimary,
                        fontWeight = FontWeight.SemiBold
                    )
                    // The error line takes userMessage first, then lastError, then the localized
                    // "Document was not sent", and it is drawn in a fixed red rather than a theme
                    // colour. Because ifBlank treats whitespace-only strings as blank, userMessage
                    // " " with lastError "timeout" shows "timeout".
                    Text(
                        text = item.userMessage.ifBlank {
                            item.lastError.ifBlank {
                                profileLocalized(
                                    en = "Document was not sent",
                                    ru = "Документ не ушел",
                                    kk = "Құжат жіберілмеді",
                                    tr = "Belge gönderilmedi"
                                )
                            }
                        },
                        color = Color(0xFFD92D20),
                        fontSize = 13.sp
                    )
                    // The "What to do: " prefix is always shown and only the hint after it falls
                    // back, so a blank actionHint gives "What to do: check the network and select
                    // sync."
                    Text(
                        text = profileLocalized(
                            en = "What to do: ",
                            ru = "Что сделать: ",
                            kk = "Не істеу керек: ",
                            tr = "Yapılacaklar: "
                        ) + (item.actionHint.ifBlank {
                            profileLocalized(
                                en = "check the network and select sync.",
                                ru = "проверьте сеть и нажмите синхронизацию.",
                                kk = "желіні тексеріп, синхрондауды басыңыз.",
                                tr = "ağı kontrol edip senkronizasyona basın."
                            )
                        }),
                        color = colors.textSecondary,
                        fontSize = 12.sp
                    )
                }
            }
        }
    }
}
