/*
 * Renders a details card for one reconciliation mismatch, or a prompt to pick one when none is
 * given. Each label goes through reconciliationText with four text variants and a "value" pair
 * that fills the {value} slot. Up to three buttons send the mismatch and a lowercased action name
 * back through onAction. The composable holds no state: the caller owns the selection and decides
 * what each action does.
 */
package kz.torvelia.core.main_utils.integrations

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kz.torvelia.core.operations.OperationReconciliationMismatchDto

@Composable
fun ReconciliationMismatchDetails(
    mismatch: OperationReconciliationMismatchDto?,
    onAction: (OperationReconciliationMismatchDto, String) -> Unit,
) {
    // Background and rounded shape are applied before padding, so the 12dp inset sits inside the
    // tinted area.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(rcSoft(), RoundedCornerShape(8.dp))
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(7.dp),
    ) {
        // A null mismatch means nothing is selected, so only the hint text shows and no buttons
        // are offered.
        if (mismatch == null) {
            Text(
                reconciliationText(
                    "Выберите расхождение, чтобы посмотреть детали.",
                    "Толық мәліметті көру үшін айырмашылықты таңдаңыз.",
                    "Select a mismatch to view details.",
                    "Ayrintilari gormek icin bir uyusmazlik secin.",
                ),
                color = rcTextSecondary(),
                fontSize = 12.sp,
            )
        } else {
            Text(
                reconciliationText(
                    "Детали расхождения",
                    "Айырмашылық мәліметтері",
                    "Mismatch details",
                    "Uyusmazlik ayrintilari",
                ),
                color = rcTextPrimary(),
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
            )
            // Joins entityType, mismatchType and status with middle dots into one secondary line.
            Text("${mismatch.entityType} · ${mismatch.mismatchType} · ${mismatch.status}", color = rcTextSecondary(), fontSize = 12.sp)
            // Falls back from optioValue to optioId, then to "n/a" when both are blank, so the
            // line always has something after the label.
            Text(
                reconciliationText(
                    "Optio: {value}",
                    "Optio: {value}",
                    "Optio: {value}",
                    "Optio: {value}",
                    "value" to mismatch.optioValue.ifBlank { mismatch.optioId.ifBlank { "n/a" } },
                ),
                color = rcTextPrimary(),
                fontSize = 12.sp,
            )
            // Uses the same fallback chain for the external side: externalValue, then externalId,
            // then "n/a".
            Text(
                reconciliationText(
                    "1C: {value}",
                    "1C: {value}",
                    "1C: {value}",
                    "1C: {value}",
                    "value" to mismatch.externalValue.ifBlank { mismatch.externalId.ifBlank { "n/a" } },
                ),
                color = rcTextPrimary(),
                fontSize = 12.sp,
            )
            // sourceOfTruth is shown as it is, with no blank fallback.
            Text(
                reconciliationText(
                    "Источник истины: {value}",
                    "Негізгі дереккөз: {value}",
                    "Source of truth: {value}",
                    "Dogruluk kaynagi: {value}",
                    "value" to mismatch.sourceOfTruth,
                ),
                color = rcTextSecondary(),
                fontSize = 12.sp,
            )
            // The message line is left out entirely when the text is blank.
            if (mismatch.safeMessage.isNotBlank()) {
                Text(mismatch.safeMessage, color = rcTextSecondary(), fontSize = 12.sp)
            }
            // FlowRow wraps buttons onto further rows when they don't fit the width, with 6dp
            // between buttons and 4dp between rows.
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // Only the first three actions become buttons, and the rest are not shown. The
                // callback gets the action lowercased, so "Accept" arrives as "accept", while the
                // label and rcActionColor use the original casing.
                mismatch.safeActions.take(3).forEach { action ->
                    Button(
                        onClick = { onAction(mismatch, action.lowercase()) },
                        shape = RoundedCornerShape(8.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = rcActionColor(action)),
                    ) {
                        Text(action)
                    }
                }
            }
        }
    }
}
