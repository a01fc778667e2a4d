/*
 * Shows a Russian-language analytics dialog, opened from a button that appears only when a session
 * exists and no branch switch is in progress. The entry keys its open flag and the panel's state
 * to the session snapshot and branch generation, so a change to either drops the old dialog state.
 * The panel loads a report for the selected query, shows an error with retry, a spinner, or the
 * report. The report gives totals and a scrollable list of insight cards. Each card formats its
 * metrics through the display extension at the end.
 */
package kz.torvelia.core.main_utils.main

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import kotlinx.coroutines.ensureActive
import kz.torvelia.core.intelligence.InsightKind
import kz.torvelia.core.intelligence.InsightMetric
import kz.torvelia.core.intelligence.InsightOrganizationScope
import kz.torvelia.core.intelligence.InsightUnit
import kz.torvelia.core.intelligence.IntelligenceInsight
import kz.torvelia.core.intelligence.IntelligenceQuery
import kz.torvelia.core.intelligence.IntelligenceReport
import kz.torvelia.core.isDesktop
import kz.torvelia.core.operations.OperationsBootstrapCache
import kz.torvelia.core.operations.OptioCoreSessionStore
import kz.torvelia.core.operations.OptioOperationsApi
import kotlin.math.roundToLong

@Composable
fun IntelligenceEntry(api: OptioOperationsApi) {
    val branchState by OperationsBootstrapCache.state.collectAsState()
    val session by OptioCoreSessionStore.snapshot.collectAsState()
    val sessionSnapshot = session
    val branchGeneration = branchState.generation
    // Keyed on session and generation, so a new session or branch generation gives a fresh closed
    // flag and any open dialog closes.
    val open = remember(sessionSnapshot, branchGeneration) { mutableStateOf(false) }
    // Hides the button only after the state is remembered, so the composable calls stay in the
    // same order whether or not it is shown.
    if (session == null || branchState.isBranchSwitching) return
    OutlinedButton(
        onClick = remember(open) { { open.value = true } },
        colors = ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colorScheme.onSurface)
    ) { Text("Аналитика") }
    if (open.value) {
        // Discards the panel's remembered query, report and error whenever the session or branch
        // generation changes, so no report carries over to another context.
        key(sessionSnapshot, branchGeneration) {
            IntelligencePanel(api, onClose = remember(open) { { open.value = false } })
        }
    }
}

@Composable
fun IntelligencePanel(api: OptioOperationsApi, onClose: () -> Unit) {
    val colors = MaterialTheme.colorScheme
    // The chosen query starts as DAILY even before the server has listed any queries.
    var query by remember { mutableStateOf(IntelligenceQuery.DAILY) }
    // Filled only from a loaded report, so the chip row stays empty until the first success and
    // keeps the last list after a later failure.
    var queries by remember { mutableStateOf(emptyList<IntelligenceQuery>()) }
    var report by remember { mutableStateOf<IntelligenceReport?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    // A counter whose only job is to restart the load effect: Retry increments it so the same
    // query is fetched again.
    var refresh by remember { mutableStateOf(0) }
    // Restarts on a new query or refresh value; Compose cancels the previous coroutine, so an
    // older request cannot overwrite a newer one.
    LaunchedEffect(query, refresh) {
        // Clearing both fields first makes the when below show the spinner for the whole load.
        report = null
        error = null
        val response = api.getIntelligence(query)
        // Results of a cancelled load are discarded
        ensureActive()
        response.onSuccess {
            report = it
            queries = it.availableQueries
        }.onFailure {
            // Falls back to a fixed message when the failure carries no text.
            error = it.message ?: "Не удалось загрузить сводку"
        }
    }
    Dialog(
        onDismissRequest = onClose,
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        Surface(
            modifier = Modifier
                .fillMaxWidth(if (isDesktop()) 0.88f else 0.97f)
                .padding(8.dp),
            shape = MaterialTheme.shapes.large,
            color = colors.surface,
            contentColor = colors.onSurface
        ) {
            Column(Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text("Аналитика", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                    OutlinedButton(onClose) { Text("Закрыть") }
                }
                Row(
                    modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Tapping a chip changes query, which restarts the effect and reloads the
                    // report.
                    queries.forEach { item ->
                        FilterChip(
                            selected = query == item,
                            onClick = { query = item },
                            label = { Text(item.label, maxLines = 1, softWrap = false) }
                        )
                    }
                }
                when {
                    // Order matters: an error wins over the spinner, and the report shows only
                    // when there is no error and it is non-null.
                    error != null -> Column(
                        modifier = Modifier.fillMaxWidth().clip(MaterialTheme.shapes.medium).background(colors.errorContainer).padding(14.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(error.orEmpty(), color = colors.onErrorContainer)
                        OutlinedButton(onClick = { refresh++ }) { Text("Повторить") }
                    }
                    report == null -> Column(
                        modifier = Modifier.fillMaxWidth().height(180.dp),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) { CircularProgressIndicator() }
                    else -> Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        Text(
                            when {
                                // The consolidated scope takes priority over any branch name; a
                                // null or blank name falls back to the whole-business label.
                                report!!.organizationScope == InsightOrganizationScope.CONSOLIDATED -> "Консолидированно"
                                report!!.filialName.isNullOrBlank() -> "Весь бизнес"
                                else -> report!!.filialName!!
                            },
                            style = MaterialTheme.typography.titleMedium,
                            fontWeight = FontWeight.SemiBold
                        )
                        // A single date is shown when the period starts and ends on the same day;
                        // otherwise it is shown as from — to.
                        Text(
                            if (report!!.periodFrom == report!!.periodTo) report!!.periodTo else "${report!!.periodFrom} — ${report!!.periodTo}",
                            color = colors.onSurfaceVariant
                        )
                        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), modifier = Modifier.fillMaxWidth()) {
                            Text("Заказы ${report!!.totals.ordersCount}", Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
                            Text("Позиций ${report!!.totals.orderItemsCount}", Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
                            Text("Оборот ${report!!.totals.revenue.display()}", Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
                        }
                        // weight(1f, fill = false) lets the insight list take at most the
                        // remaining height and scroll inside it, so the header and totals stay
                        // visible.
                        Column(
                            modifier = Modifier.fillMaxWidth().weight(1f, fill = false).verticalScroll(rememberScrollState()),
                            verticalArrangement = Arrangement.spacedBy(10.dp)
                        ) { report!!.insights.forEach { IntelligenceCard(it) } }
                    }
                }
            }
        }
    }
}

/**
 * Renders one insight as a card: kind label, title, period, reason, metrics two per row, and an
 * optional action and forecast horizon.
 */
@Composable
internal fun IntelligenceCard(insight: IntelligenceInsight) {
    val colors = MaterialTheme.colorScheme
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = colors.surfaceContainerLow, contentColor = colors.onSurface)
    ) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(7.dp)) {
            Text(
                text = when (insight.kind) {
                    InsightKind.OBSERVATION -> "Наблюдение"
                    InsightKind.ATTENTION -> "Требует внимания"
                    InsightKind.RECOMMENDATION -> "Рекомендация"
                    InsightKind.FORECAST -> "Прогноз"
                    InsightKind.INSUFFICIENT_HISTORY -> "Ограничение данных"
                },
                style = MaterialTheme.typography.labelMedium,
                fontWeight = FontWeight.SemiBold,
                color = colors.onSurface
            )
            Text(insight.title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            Text(
                if (insight.periodFrom == insight.periodTo) insight.periodTo else "${insight.periodFrom} — ${insight.periodTo}",
                style = MaterialTheme.typography.bodySmall,
                color = colors.onSurfaceVariant
            )
            Text(insight.reason, style = MaterialTheme.typography.bodyMedium, color = colors.onSurfaceVariant)
            // Pairs metrics into rows: 5 metrics give rows of 2, 2 and 1. The lone metric's
            // weight(1f) column then takes the whole row.
            insight.metrics.chunked(2).forEach { pair ->
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    pair.forEach { metric ->
                        Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                            Text(
                                metric.label,
                                style = MaterialTheme.typography.labelMedium,
                                color = colors.onSurfaceVariant
                            )
                            Text(
                                metric.display(),
                                fontWeight = FontWeight.SemiBold
                            )
                        }
                    }
                }
            }
            // The action line and the forecast horizon appear only when the insight provides them.
            insight.action?.let {
                Text(
                    it,
                    fontWeight = FontWeight.Medium,
                    color = colors.onSurface
                )
            }
            insight.forecastThrough?.let { Text("Горизонт · $it", color = colors.onSurfaceVariant) }
        }
    }
}

/**
 * Formats a metric as a number plus a unit suffix. Whole values lose the decimal part: 1500.0
 * becomes "1500". Other values are rounded to two decimals by scaling, rounding and dividing:
 * 12.345 becomes 1234.5, which rounds to 1235 and gives "12.35". A trailing zero is not padded, so
 * 12.5 stays "12.5".
 */
private fun InsightMetric.display(): String {
    val number = if (value.rem(1.0) == 0.0) value.toLong().toString() else ((value * 100).roundToLong() / 100.0).toString()
    // The when must name every unit. TENGE adds a spaced currency sign, PERCENT is attached
    // without a space, and COUNT adds nothing.
    return number + when (unit) {
        InsightUnit.TENGE -> " ₸"
        InsightUnit.COUNT -> ""
        InsightUnit.PERCENT -> "%"
        InsightUnit.UNITS -> " ед."
        InsightUnit.UNITS_PER_DAY -> " ед./день"
        InsightUnit.DAYS -> " дн."
    }
}
