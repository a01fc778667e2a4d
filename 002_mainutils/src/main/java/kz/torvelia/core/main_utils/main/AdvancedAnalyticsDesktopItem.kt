/*
 * Renders one lazy-list item that is the analytics panel: a title, from/to text fields, a branch
 * picker, apply, export and close buttons, a progress bar, an error line and a retry button. The
 * caller owns all the state (filters, reload counter, loading, busy, error) and passes it in as
 * Compose state holders, which the item reads and writes. The item never fetches data itself; it
 * only increments reload. Exports go through exportDesktopReport, which gets the shared scope
 * together with the busy and error holders.
 */
package kz.torvelia.core.main_utils.main

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kz.torvelia.core.export.DocumentPdfAction
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.operations.AdvancedAnalyticsReport
import kz.torvelia.core.operations.OptioOperationsApi
import kz.torvelia.core.theme.OptioThemeColors

/**
 * The displayed report is null until a report is available, while initial is always present and
 * supplies fallback data. filtersMatch is computed by the caller and only gates the export
 * buttons.
 */
internal class AdvancedAnalyticsDesktopItem(
    private val colors: OptioThemeColors,
    private val displayed: AdvancedAnalyticsReport?,
    private val from: MutableState<String>,
    private val to: MutableState<String>,
    private val initial: AdvancedAnalyticsReport,
    private val scope: CoroutineScope,
    private val api: OptioOperationsApi,
    private val saveDocument: suspend (DocumentPdfAction, String, ByteArray) -> Boolean,
    private val filtersMatch: Boolean,
    private val onClose: () -> Unit,
    private val branch: MutableState<String>,
    private val reload: MutableIntState,
    private val loading: MutableState<Boolean>,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Text(
            analyticsTitle(),
            color = colors.textPrimary,
            style = MaterialTheme.typography.headlineSmall,
        )
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // Each edit keeps at most the first 10 characters, so a pasted 12-character value is
            // cut to 10 before it is stored in from.
            OutlinedTextField(
                from.value,
                { from.value = it.take(10) },
                modifier = Modifier.weight(1f),
                label = {
                    Text(
                        localizedUiText(
                            "С",
                            "Бастап",
                            "From",
                            "Başlangıç",
                        ),
                    )
                },
                singleLine = true,
            )
            // This field follows the same 10-character rule as from but writes to the to holder.
            OutlinedTextField(
                to.value,
                { to.value = it.take(10) },
                modifier = Modifier.weight(1f),
                label = {
                    Text(
                        localizedUiText(
                            "По",
                            "Дейін",
                            "To",
                            "Bitiş",
                        ),
                    )
                },
                singleLine = true,
            )
        }
        Row(
            Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // The branch list falls back to initial while displayed is null, so the picker still
            // has options during the first load.
            val source = displayed ?: initial
            // The options begin with an entry whose id is the empty string, followed by one pair
            // per branch. With two branches the list therefore has three entries, and picking the
            // first sets branch to the empty string.
            AnalyticsPicker(
                branch.value,
                listOf("" to localizedUiText(
                    "Доступные филиалы",
                    "Қолжетімді филиалдар",
                    "Available branches",
                    "Erişilebilir şubeler",
                )) + source.branches.map { it.id to it.name },
                { branch.value = it },
            )
            // Apply only bumps the counter, for example from 0 to 1, and it is disabled while
            // either loading or busy is true.
            Button(
                { reload.intValue += 1 },
                enabled = !loading.value && !busy.value,
            ) { Text(analyticsApply()) }
            // The export buttons appear only for a loaded report whose ownOnly flag is false.
            if (displayed != null && !displayed.ownOnly) {
                // Exporting also requires filtersMatch, and the last argument picks the format,
                // which is xlsx here and pdf below.
                OutlinedButton(
                    { exportDesktopReport(displayed, scope, busy, api, saveDocument, error, "xlsx") },
                    enabled = filtersMatch && !busy.value && !loading.value,
                ) { Text(analyticsExport("Excel")) }
                OutlinedButton(
                    { exportDesktopReport(displayed, scope, busy, api, saveDocument, error, "pdf") },
                    enabled = filtersMatch && !busy.value && !loading.value,
                ) { Text(analyticsExport("PDF")) }
            }
            // Close is disabled while busy is true, but not while loading is true.
            TextButton(onClose, enabled = !busy.value) {
                Text(
                    localizedUiText(
                        "Закрыть",
                        "Жабу",
                        "Close",
                        "Kapat",
                    ),
                )
            }
        }
        if (loading.value) LinearProgressIndicator(Modifier.fillMaxWidth())
        // A non-null error is shown in the danger colour below the progress bar.
        error.value?.let { Text(it, color = colors.danger) }
        // Retry appears only when there is no report and nothing is loading. Unlike Apply, it does
        // not check busy.
        if (displayed == null && !loading.value) {
            TextButton({ reload.intValue += 1 }) { Text(analyticsReload()) }
        }
    }
}
