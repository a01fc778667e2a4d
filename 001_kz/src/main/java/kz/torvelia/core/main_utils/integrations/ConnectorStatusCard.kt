/*
 * Renders a one-row card that summarises 1C reconciliation status, with a button that opens the
 * reconciliation center. The card takes its status line from connectorSummaryText, which turns the
 * loading flag, an error message and the optional summary into a single string. Every label goes
 * through connectorText, so each text is supplied in Russian, Kazakh, English and Turkish
 * variants.
 */
package kz.torvelia.core.main_utils.integrations

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.operations.OperationReconciliationSummaryDto

@Composable
fun ConnectorStatusCard(
    summary: OperationReconciliationSummaryDto?,
    loading: Boolean,
    error: String?,
    onOpenCenter: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(rcSoft(), RoundedCornerShape(8.dp))
            .padding(12.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(3.dp),
        ) {
            Text(connectorText("Сверка 1C", "1C салыстыруы", "1C reconciliation", "1C mutabakati"), fontSize = 14.sp, fontWeight = FontWeight.SemiBold, color = rcTextPrimary())
            // The wording follows the branch order in connectorSummaryText, so while loading is
            // true, any stale error or summary stays hidden.
            Text(connectorSummaryText(summary, loading, error), fontSize = 12.sp, color = rcTextSecondary())
        }
        // The button is disabled only while loading; an error or a null summary still leaves the
        // center reachable.
        Button(onClick = onOpenCenter, enabled = !loading, colors = ButtonDefaults.buttonColors(containerColor = rcAccent())) {
            Text(
                connectorText(
                    "Центр сверки",
                    "Салыстыру орталығы",
                    "Reconciliation Center",
                    "Mutabakat Merkezi",
                )
            )
        }
    }
}

/**
 * Branches are checked in order: loading beats error, and error beats a missing summary. For
 * example, loading = true with error = "timeout" still yields the loading text.
 */
fun connectorSummaryText(
    summary: OperationReconciliationSummaryDto?,
    loading: Boolean,
    error: String?,
): String = when {
    loading -> connectorText(
        "Загружаем статус...",
        "Күй жүктелуде...",
        "Loading status...",
        "Durum yükleniyor...",
    )
    // The error string is returned exactly as passed, without the four-language variants.
    error != null -> error
    // Reached only when not loading and there is no error.
    summary == null -> connectorText(
        "Статус пока не загружен",
        "Күй әлі жүктелмеді",
        "Status has not been loaded yet",
        "Durum henüz yüklenmedi",
    )
    else -> connectorText(
        "{status} · проблем: {issues} · актуальность {freshness}",
        "{status} · мәселе: {issues} · өзектілігі {freshness}",
        "{status} · issues: {issues} · freshness {freshness}",
        "{status} · sorun: {issues} · güncellik {freshness}",
        "status" to summary.connector.status,
        "issues" to summary.connector.totalIssues.toString(),
        "freshness" to summary.connector.freshnessStatus,
    )
}

/**
 * Thin wrapper over localizedUiText. Arguments must stay in ru, kk, en, tr order, with the {name}
 * placeholder pairs following them.
 */
internal fun connectorText(
    ru: String,
    kk: String,
    en: String,
    tr: String,
    vararg values: Pair<String, String>,
): String = localizedUiText(
    ru,
    kk,
    en,
    tr,
    *values,
)
