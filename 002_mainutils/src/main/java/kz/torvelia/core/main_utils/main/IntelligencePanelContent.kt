/*
 * Renders the business-assistant panel body from MutableState holders passed in by the caller. It
 * reads the report, the available queries and the error, and shows a header with a close action,
 * an optional summary line, query chips, and then exactly one of four content states. The panel
 * never fetches anything itself. It only signals intent through the chips, which receive
 * selectedState, and by incrementing retryState, so the caller must react to those and fill
 * reportState or errorState.
 */
package kz.torvelia.core.main_utils.main

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kz.torvelia.core.intelligence.IntelligenceQuery
import kz.torvelia.core.intelligence.IntelligenceReport
import kz.torvelia.core.isDesktop

@Composable
@Suppress("ParameterNaming", "MaxLineLength")
internal fun IntelligencePanelContent(
    scheme: ColorScheme,
    onClose: () -> Unit,
    reportState: MutableState<IntelligenceReport?>,
    availableState: MutableState<List<IntelligenceQuery>>,
    selectedState: MutableState<IntelligenceQuery>,
    errorState: MutableState<String?>,
    retryState: MutableState<Int>
) {
    val availableQueries = availableState.value
    val report = reportState.value
    // Caps the insight list at 580dp on desktop and 490dp elsewhere, so the LazyColumn gets a
    // bounded height inside this Column.
    val desktopMaxHeight = if (isDesktop()) 580.dp else 490.dp
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(9.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                Text(
                    text = "Optio Intelligence",
                    style = MaterialTheme.typography.labelLarge,
                    color = scheme.onSurfaceVariant
                )
                Text(
                    text = "Бизнес-ассистент",
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.SemiBold
                )
            }
            TextButton(
                onClick = onClose,
                colors = ButtonDefaults.textButtonColors(contentColor = scheme.onSurface)
            ) { Text("Закрыть") }
        }

        if (report != null) {
            // listOfNotNull drops a null branchName, so the line reads "Сводка за <asOf>" alone,
            // or "<branch> · Сводка за <asOf>" when a branch is set.
            Text(
                text = listOfNotNull(report.branchName, "Сводка за ${report.asOf}").joinToString(" · "),
                style = MaterialTheme.typography.bodySmall,
                color = scheme.onSurfaceVariant
            )
        }

        // The chip row is left out entirely when no queries are available.
        if (availableQueries.isNotEmpty()) {
            FlowRow(horizontalArrangement = Arrangement.spacedBy(7.dp)) {
                IntelligenceChips(
                    availableQueries = availableQueries,
                    scheme = scheme,
                    selectedState = selectedState
                )
            }
        }

        val error = errorState.value
        val reportValue = reportState.value
        // Branch order matters. An error is shown even if an older report is still in reportState,
        // a null report means loading, an empty insight list gets its own message, and only
        // otherwise is the list built.
        when {
            error != null -> {
                Text(error, color = scheme.error)
                // remember without keys keeps one lambda across recompositions. It reads
                // retryState.value when clicked, so repeated clicks count 0, 1, 2, and each change
                // of the counter is the retry signal.
                val onRetry = remember { {
                    retryState.value = retryState.value + 1
                } }
                TextButton(
                    onClick = onRetry,
                    colors = ButtonDefaults.textButtonColors(contentColor = scheme.onSurface)
                ) { Text("Повторить") }
            }
            reportValue == null -> {
                Text("Получаем данные…", color = scheme.onSurfaceVariant)
            }
            reportValue.insights.isEmpty() -> {
                Text("За этот период нет доступных выводов.", color = scheme.onSurfaceVariant)
            }
            else -> {
                // Keyed on reportValue, so a new report yields a new content lambda with one item
                // per insight.
                val insightItems = remember(reportValue) {
                    { scope: LazyListScope ->
                        scope.items(reportValue.insights.size) { index ->
                            IntelligenceCard(reportValue.insights[index])
                        }
                        // A lambda taking LazyListScope as a parameter is accepted where
                        // LazyListScope.() -> Unit is expected.
                        Unit
                    }
                }
                LazyColumn(
                    modifier = Modifier.fillMaxWidth().heightIn(max = desktopMaxHeight),
                    verticalArrangement = Arrangement.spacedBy(9.dp),
                    content = insightItems
                )
            }
        }
    }
}

/** One chip per available query; a tap selects it, and the caller reloads on the new selection. */
@Composable
internal fun IntelligenceChips(
    availableQueries: List<IntelligenceQuery>,
    scheme: ColorScheme,
    selectedState: MutableState<IntelligenceQuery>,
) {
    availableQueries.forEach { item ->
        FilterChip(
            selected = selectedState.value == item,
            onClick = { selectedState.value = item },
            label = { Text(item.label, color = scheme.onSurface, maxLines = 1) },
        )
    }
}
