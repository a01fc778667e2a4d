/*
 * Builds a one-row header for the reconciliation screen from a
 * ReconciliationCenterPresentationState and two callbacks. A private helper works out the status
 * line by checking loading first, then the error, then a missing summary. Only after those checks
 * does it look at the connector status and the mismatch list. Both buttons read the same loading
 * flag, so no action can start again while a load is running. Every label goes through
 * reconciliationText with four language variants.
 */
package kz.torvelia.core.main_utils.integrations

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Compact header for the reconciliation center: title, status line and
 * refresh / run actions, both disabled while loading.
 */
@Composable
fun ReconciliationHeader(
    state: ReconciliationCenterPresentationState,
    onRefresh: () -> Unit,
    onRun: () -> Unit,
) {
    // Computed once per composition before layout, so the column below only reads the finished
    // string.
    val statusText = reconciliationStatusText(state)

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the text column only the width left after the two buttons are measured,
        // so long status text stays beside the buttons rather than pushing them out.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(3.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = reconciliationText(
                    ru = "Центр сверки 1C",
                    kk = "1C салыстыру орталығы",
                    en = "1C reconciliation center",
                    tr = "1C mutabakat merkezi",
                ),
                color = rcTextPrimary(),
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
            )
            Text(
                text = statusText,
                color = rcTextSecondary(),
                fontSize = 12.sp,
            )
        }

        Button(
            onClick = onRefresh,
            enabled = !state.loading,
            colors = ButtonDefaults.buttonColors(containerColor = rcAccent()),
        ) {
            // While loading, the label becomes a fixed ellipsis rather than a translated word.
            Text(
                text = if (state.loading) {
                    "..."
                } else {
                    reconciliationText(
                        ru = "Обновить",
                        kk = "Жаңарту",
                        en = "Refresh",
                        tr = "Yenile",
                    )
                },
                color = Color.White,
            )
        }
        // The run button has no loading placeholder: its label never changes and only its enabled
        // flag follows state.loading.
        Button(
            onClick = onRun,
            enabled = !state.loading,
            colors = ButtonDefaults.buttonColors(containerColor = rcSuccess()),
        ) {
            Text(
                text = reconciliationText(
                    ru = "Запустить сверку",
                    kk = "Салыстыруды іске қосу",
                    en = "Run reconciliation",
                    tr = "Mutabakatı çalıştır",
                ),
                color = Color.White,
            )
        }
    }
}

/**
 * Derives the header's summary line from the load state, the error and the
 * reconciliation result.
 */
private fun reconciliationStatusText(
    state: ReconciliationCenterPresentationState,
): String {
    // Loading outranks everything, so an error still held in state stays hidden until loading is
    // false.
    if (state.loading) {
        return reconciliationText(
            ru = "Загружаем состояние сверки...",
            kk = "Салыстыру күйі жүктелуде...",
            en = "Loading reconciliation state...",
            tr = "Mutabakat durumu yukleniyor...",
        )
    }

    val error = state.error
    // The error string is shown as is and does not pass through reconciliationText, so its
    // language is whatever produced it.
    if (error != null) {
        return error
    }

    val summary = state.summary
    if (summary == null) {
        return reconciliationText(
            ru = "Сверка ещё не загружена.",
            kk = "Салыстыру әлі жүктелмеді.",
            en = "No reconciliation run loaded.",
            tr = "Mutabakat calismasi henuz yuklenmedi.",
        )
    }

    // Case-insensitive match, so "Healthy" or "HEALTHY" counts as healthy, while any other value,
    // including an empty string, counts as unhealthy.
    val connectorHealthy = summary.connector.status.equals("healthy", ignoreCase = true)
    val hasMismatches = summary.mismatches.isNotEmpty()

    // Both conditions must hold for the reconciled message. A healthy connector with one mismatch
    // gets the review message, and so does a status of "degraded" with zero mismatches.
    return if (connectorHealthy && !hasMismatches) {
        reconciliationText(
            ru = "Коннектор, сопоставления и очередь сверены.",
            kk = "Коннектор, сәйкестендірулер және кезек салыстырылды.",
            en = "Connector, mappings and queue are reconciled.",
            tr = "Baglanti, eslestirmeler ve kuyruk mutabik.",
        )
    } else {
        reconciliationText(
            ru = "Проверьте расхождения между Optio, сопоставлениями 1C и очередью синхронизации.",
            kk = "Optio, 1C сәйкестендірулері және синхрондау кезегі арасындағы айырмашылықтарды тексеріңіз.",
            en = "Review mismatches between Optio, 1C mappings and the sync queue.",
            tr = "Optio, 1C eslestirmeleri ve senkronizasyon kuyrugu arasindaki uyusmazliklari inceleyin.",
        )
    }
}
