/*
 * Renders a tinted card for the stop currently being visited, with an "active visit" label, the
 * customer's name and two actions. visitText is given each label in four languages. Finish calls
 * onFinish but is enabled only when routeDayRequirementsSatisfied(stop) returns true, while Skip
 * always calls onSkip. The panel keeps no state of its own: the caller supplies the stop and
 * reacts to both callbacks.
 */
package kz.torvelia.core.main_utils.visits

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.operations.OperationRouteStopDto
import kz.torvelia.core.theme.optioColors

/** Plaqueta compacta de la visita activa. */
@Composable
internal fun ActiveVisitPanel(
    stop: OperationRouteStopDto,
    onFinish: () -> Unit,
    onSkip: () -> Unit
) {
    val colors = optioColors()
    // The fill and the border both use the accent colour, at 0.12 and 0.35 alpha, so the border
    // stays visible against the faint fill.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = colors.accent.copy(alpha = 0.12f),
        border = BorderStroke(1.dp, colors.accent.copy(alpha = 0.35f))
    ) {
        Row(
            modifier = Modifier.padding(12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A weight of 1f gives the text column whatever width the buttons leave. A long
            // customer name is then cut with an ellipsis and never pushes the buttons off the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    visitText("Активный визит", "Белсенді сапар", "Active visit", "Aktif ziyaret"),
                    color = colors.accent,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Black
                )
                Text(
                    text = stop.customerName.ifBlank { stop.customerId },
                    color = colors.textPrimary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
            // Finish stays disabled until routeDayRequirementsSatisfied(stop) holds, but Skip has
            // no such gate.
            Button(
                onClick = onFinish,
                enabled = stop.routeDayRequirementsSatisfied(),
                colors = ButtonDefaults.buttonColors(containerColor = colors.success)
            ) {
                Text(visitText("Завершить", "Аяқтау", "Finish", "Bitir"))
            }
            TextButton(onClick = onSkip) {
                Text(visitText("Пропустить", "Өткізу", "Skip", "Atla"))
            }
        }
    }
}
