/*
 * Renders the import-history panel as one lazy-list item: a header row with an icon, a localized
 * title and the batch count, then either an empty-state message or one row per batch. The class
 * holds the batch list, one busy flag shared by every row and the rollback callback. Content is an
 * extension on LazyItemScope, so it can only be called from inside a lazy list's item block. Each
 * batch gets its own remembered callback that forwards that batch to onRollback.
 */
package kz.torvelia.core.main_utils.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.History
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kz.torvelia.auth.api.ImportCenterBatchDto
import kz.torvelia.core.i18n.localizedUiText

/**
 * Immutable inputs for one composition of the panel; a new instance is needed to show a changed
 * history or busy state.
 */
internal class ImportResultPaneItem(
    internal val history: List<ImportCenterBatchDto>,
    internal val busy: Boolean,
    internal val onRollback: (ImportCenterBatchDto) -> Unit,
) {
@Composable
fun LazyItemScope.Content() {
                                        BillingPanelCard {
                                            Row(
                                                verticalAlignment = Alignment.CenterVertically,
                                                horizontalArrangement = Arrangement.spacedBy(8.dp)
                                            ) {
                                                // The icon is decorative because the title text next
                                                // to it carries the meaning, so accessibility
                                                // services get no description.
                                                Icon(Icons.Default.History, contentDescription = null, modifier = Modifier.size(20.dp))
                                                Text(
                                                    localizedUiText("Журнал импорта", "Импорт журналы", "Import history", "İçe aktarma geçmişi"),
                                                    fontWeight = FontWeight.Bold,
                                                    style = MaterialTheme.typography.titleMedium,
                                                )
                                                // The weighted spacer takes all leftover width,
                                                // which pushes the count to the row's end edge.
                                                Spacer(Modifier.weight(1f))
                                                // Shows the number of batches, so an empty list
                                                // reads 0 while the message below explains it.
                                                Text(
                                                    history.size.toString(),
                                                    color = MaterialTheme.colorScheme.primary,
                                                    fontWeight = FontWeight.Bold,
                                                )
                                            }
                                            if (history.isEmpty()) {
                                                Text(
                                                    localizedUiText("Пакетов пока нет", "Әзірге пакет жоқ", "No packages yet", "Henüz paket yok"),
                                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                                    fontSize = 13.sp
                                                )
                                            } else {
                                                // Rows are composed eagerly in a plain loop inside
                                                // this single lazy item, so a long history is not
                                                // virtualized.
                                                history.forEach { batch ->
                                                    val onRollbackAction = remember(onRollback, batch) { { onRollback(batch) } }
                                                    // The same busy flag reaches every row, so all rows
                                                    // share one busy state.
                                                    ImportHistoryRow(batch = batch, busy = busy, onRollback = onRollbackAction)
                                                    // A divider follows every row, including the last
                                                    // one.
                                                    HorizontalDivider()
                                                }
                                            }
                                        }
                                    
}
}
