/*
 * Wraps a report body in a shared frame. At the top is a header with refresh and export buttons
 * and a sideways-scrolling row of chips, then the caller's filters. Below them, exactly one of four things appears: a loading
 * indicator, an error with a retry button, an empty-data notice, or the caller's content. Last
 * comes an optional card of data issues and next actions. ReportScreen reads all state from a
 * ReportShellModel and passes the retry and export callbacks down. The chips build their labels
 * from the model's report metadata and fall back to placeholders when it is absent, and the
 * private helpers map raw status and scope strings to localized labels.
 */
package kz.torvelia.core.main_utils.reports

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.formatPlatformDateTime
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.operations.OperationReportMetadataDto
import kz.torvelia.core.theme.optioColors

@Composable
fun ReportScreen(
    model: ReportShellModel,
    onRetry: () -> Unit,
    onExport: () -> Unit,
    filters: @Composable () -> Unit = {},
    content: @Composable () -> Unit,
) {
    ReportPage(
        title = model.title,
        description = model.description
    ) {
        ReportHeader(
            model = model,
            onRetry = onRetry,
            onExport = onExport
        )
        // The filters stay above every state, so a filter that empties the report can be changed back.
        filters()
        // The order of the branches sets the priority: loading beats error, and error beats empty.
        // For example, a model with loading true and a non-blank error shows only the spinner. The
        // caller's content is composed only when none of the three apply.
        when {
            model.loading -> ReportLoadingState()
            // A blank or whitespace-only error string counts as no error, so the empty or content
            // branch is reached instead.
            model.error.isNotBlank() -> ReportErrorState(
                message = model.error,
                onRetry = onRetry
            )
            model.empty -> ReportEmptyState()
            else -> content()
        }
        // This check is independent of the state above, so the issue card also appears while
        // loading or on error whenever either list has entries.
        if (model.issues.isNotEmpty() || model.nextActions.isNotEmpty()) {
            ReportIssuePanel(
                issues = model.issues,
                nextActions = model.nextActions
            )
        }
    }
}

@Composable
private fun ReportHeader(
    model: ReportShellModel,
    onRetry: () -> Unit,
    onExport: () -> Unit,
) {
    val colors = optioColors()
    Column(
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Refresh is always enabled and calls the same onRetry as the retry button in the
            // error state.
            Button(
                onClick = onRetry,
                content = { Text(localizedUiText("Обновить", "Жаңарту", "Refresh", "Yenile")) }
            )
            // Export stays disabled while model.exportEnabled is false, so onExport cannot fire
            // then.
            OutlinedButton(
                onClick = onExport,
                enabled = model.exportEnabled,
                content = { Text(localizedUiText("Резюме экспорта", "Қорытындыны экспорттау", "Export summary", "Özeti dışarı aktar")) }
            )
        }
        // Horizontal scrolling keeps a long row of filter chips on one line instead of clipping
        // them. The scroll position is remembered across recompositions.
        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            StatusBadge(
                status = model.metadata?.freshnessStatus ?: "unknown"
            )
            ScopeBadge(
                scopeType = model.metadata?.scopeType.orEmpty(),
                branchId = model.metadata?.branchId.orEmpty()
            )
            FreshnessBadge(model.metadata)
            // Filter chips are display-only: their click handler does nothing.
            model.activeFilters.forEach { filter ->
                AssistChip(
                    onClick = {},
                    label = { Text(filter) }
                )
            }
        }
        // The export message line is shown only when the message is non-blank.
        if (model.exportMessage.isNotBlank()) {
            Text(
                text = readyReportText(model.exportMessage),
                color = colors.textSecondary,
                fontSize = 12.sp
            )
        }
    }
}

@Composable
private fun StatusBadge(status: String) {
    // The click handler is a no-op, so the chip only displays the mapped freshness label.
    AssistChip(
        onClick = {},
        label = {
            Text(
                localizedUiText("Свежесть: {status}", "Өзектілік: {status}", "Freshness: {status}", "Guncellik: {status}", "status" to reportStatusLabel(status))
            )
        }
    )
}

@Composable
private fun ScopeBadge(scopeType: String, branchId: String) {
    val scopeLabel = reportScopeLabel(scopeType)
    // For example, scopeType "branch" with branchId "b-12" gives the localized branch label
    // followed by " · b-12". A blank or whitespace-only branchId leaves just the scope label.
    val label = if (branchId.isBlank()) scopeLabel else "$scopeLabel · $branchId"
    AssistChip(
        onClick = {},
        label = { Text(localizedUiText("Срез: {label}", "Кесім: {label}", "Scope: {label}", "Kapsam: {label}", "label" to label)) }
    )
}

@Composable
private fun FreshnessBadge(metadata: OperationReportMetadataDto?) {
    // A null timestamp, a null metadata object or a value of zero or below all show "-". Only a
    // positive value is passed to formatPlatformDateTime.
    val generatedAt = metadata?.generatedAt
        ?.takeIf { it > 0L }
        ?.let(::formatPlatformDateTime)
        ?: "-"
    AssistChip(
        onClick = {},
        label = { Text(localizedUiText("Сформировано: {date}", "Жасалған: {date}", "Generated: {date}", "Olusturuldu: {date}", "date" to generatedAt)) }
    )
}

// Unrecognised status values are shown as they are.
private fun reportStatusLabel(status: String): String =
    when (status.trim().lowercase()) {
        "ok", "fresh" -> localizedUiText("актуально", "өзекті", "fresh", "guncel")
        "stale" -> localizedUiText("устарело", "ескірген", "stale", "eski")
        "attention", "warning" -> localizedUiText("требует внимания", "назар аудару қажет", "needs attention", "dikkat gerektiriyor")
        "failed", "error" -> localizedUiText("ошибка", "қате", "error", "hata")
        "unknown", "" -> localizedUiText("неизвестно", "белгісіз", "unknown", "bilinmiyor")
        else -> status
    }

// A blank scope means the whole organization; unrecognised scopes are shown as they are.
private fun reportScopeLabel(scopeType: String): String =
    when (scopeType.trim().lowercase()) {
        "warehouse" -> localizedUiText("склад", "қойма", "warehouse", "depo")
        "branch" -> localizedUiText("филиал", "филиал", "branch", "sube")
        "company", "", "organization" -> localizedUiText("организация", "ұйым", "organization", "organizasyon")
        else -> scopeType
    }

@Composable
private fun ReportLoadingState() {
    Row(
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top
    ) {
        // No progress value is given, so the indicator spins indefinitely until loading clears.
        CircularProgressIndicator()
        Text(
            text = localizedUiText("Загружаю отчет...", "Есеп жүктелуде...", "Loading report...", "Rapor yukleniyor..."),
            color = optioColors().textSecondary,
            fontSize = 13.sp
        )
    }
}

@Composable
private fun ReportErrorState(message: String, onRetry: () -> Unit) {
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // The error message is drawn in the theme's danger color so it stands apart from the
        // secondary-colored notices.
        Text(
            text = readyReportText(message),
            color = optioColors().danger,
            fontSize = 13.sp
        )
        // Retry calls the same onRetry as the header's refresh button, so both reload the same
        // way.
        OutlinedButton(
            onClick = onRetry,
            content = { Text(localizedUiText("Повторить", "Қайталау", "Retry", "Yeniden dene")) }
        )
    }
}

@Composable
private fun ReportEmptyState() {
    // Shown only when the model is not loading, has no error and is flagged empty.
    Text(
        text = localizedUiText(
            "Нет данных по выбранным фильтрам.",
            "Таңдалған сүзгілер бойынша дерек жоқ.",
            "No data matches the selected filters.",
            "Secili filtrelere uygun veri yok."
        ),
        color = optioColors().textSecondary,
        fontSize = 13.sp
    )
}

@Composable
private fun ReportIssuePanel(issues: List<String>, nextActions: List<String>) {
    val colors = optioColors()
    // The card is always full width. The caller guarantees at least one list is non-empty, so the
    // card is never blank.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(containerColor = colors.cardStrong),
        border = BorderStroke(1.dp, colors.border)
    ) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // Each heading appears only when its own list has entries, so the card can show one
            // section or both.
            if (issues.isNotEmpty()) {
                Text(
                    text = localizedUiText("Проблемы данных", "Деректер мәселелері", "Data issues", "Veri sorunlari"),
                    color = colors.textPrimary,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold
                )
                // Only the first six issues are shown. For example, ten issues produce six lines,
                // and the other four are not rendered.
                issues.take(6).forEach { issue ->
                    Text(
                        text = issue,
                        color = colors.warning,
                        fontSize = 12.sp
                    )
                }
            }
            if (nextActions.isNotEmpty()) {
                Text(
                    text = localizedUiText("Следующие действия", "Келесі әрекеттер", "Next actions", "Sonraki adimlar"),
                    color = colors.textPrimary,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold
                )
                // Next actions use the same cap of six as issues. They are drawn in the secondary
                // color rather than the warning color.
                nextActions.take(6).forEach { action ->
                    Text(
                        text = action,
                        color = colors.textSecondary,
                        fontSize = 12.sp
                    )
                }
            }
        }
    }
}
