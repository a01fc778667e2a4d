/*
 * Renders reconciliation mismatches as a vertical list of tappable cards, each showing severity,
 * entity and mismatch type, an identity line, an optional warning and a status. Selection is owned
 * by the caller: the highlighted card is the one whose mismatchId equals selectedId, and a tap
 * only reports the row through onSelect. When the list is empty, a localized message is shown
 * instead.
 */
package kz.torvelia.core.main_utils.integrations

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.operations.OperationReconciliationMismatchDto

/**
 * The table holds no state of its own, so the highlight moves only after the caller passes a new
 * selectedId.
 */
@Composable
internal fun ReconciliationMismatchTable(
    rows: List<OperationReconciliationMismatchDto>,
    selectedId: String?,
    onSelect: (OperationReconciliationMismatchDto) -> Unit
) {
    Column(verticalArrangement = Arrangement.spacedBy(7.dp)) {
        // At most the first 60 rows are drawn and the rest are silently dropped; with 75 rows,
        // rows 61 to 75 never appear.
        rows.take(60).forEach { row ->
            val selected = selectedId == row.mismatchId
            // The background is applied before clickable and padding, so the rounded fill and the
            // tap area both cover the full padded card.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        if (selected) rcSelected() else rcSoft(),
                        RoundedCornerShape(8.dp)
                    )
                    .clickable { onSelect(row) }
                    .padding(10.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The 64dp minimum width keeps the middle column starting at the same x position
                // when severity labels are short.
                Text(
                    text = row.severity,
                    color = rcSeverity(row.severity),
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.widthIn(min = 64.dp)
                )
                // weight(1f) gives this column all the width left after the severity and status
                // texts.
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    Text(
                        text = row.entityType + " \u00b7 " + row.mismatchType,
                        color = rcTextPrimary(),
                        fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    // First non-blank of display name, Optio id, external id, mismatch id
                    val identity = row.displayName.ifBlank {
                        // For example, with displayName and optioId blank and externalId "X", the
                        // identity shown is "X".
                        row.optioId.ifBlank { row.externalId.ifBlank { row.mismatchId } }
                    }
                    Text(
                        text = identity,
                        color = rcTextSecondary(),
                        fontSize = 12.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    // Cards grow taller only when a warning is present, up to two lines.
                    if (row.warning.isNotBlank()) {
                        Text(
                            text = row.warning,
                            color = rcTextSecondary(),
                            fontSize = 11.sp,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }
                Text(
                    text = row.status,
                    color = rcTextSecondary(),
                    fontSize = 11.sp
                )
            }
        }
        // This message appears only when the list is empty, never when rows exist but were cut by
        // the 60-row limit.
        if (rows.isEmpty()) {
            Text(
                text = reconciliationText(
                    "По выбранным фильтрам расхождений нет.",
                    "Таңдалған сүзгілер бойынша айырмашылық жоқ.",
                    "No mismatches for selected filters.",
                    "Secili filtrelerde uyusmazlik yok."
                ),
                color = rcTextSecondary(),
                fontSize = 12.sp
            )
        }
    }
}
