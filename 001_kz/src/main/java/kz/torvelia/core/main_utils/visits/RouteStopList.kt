/*
 * Draws a day's route as a vertical list of stop cards, with a placeholder message when the list
 * is empty. The caller owns all state: it passes the stops, the selected visit id and four
 * callbacks. RouteStopList binds each callback to its stop before handing it to RouteStopCard, so
 * a card only fires zero-argument lambdas. Each card takes its highlight from the selected id and
 * enables its buttons through the routeDay status helpers. StatusPill and EmptyRouteDay are small
 * styled pieces used by the list and its cards.
 */
package kz.torvelia.core.main_utils.visits

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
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

/**
 * Stateless entry point: the highlighted card is chosen only by comparing ids, and every user
 * action goes back through the callbacks.
 */
@Composable
fun RouteStopList(
    stops: List<OperationRouteStopDto>,
    selectedVisitId: String?,
    onSelect: (OperationRouteStopDto) -> Unit,
    onStart: (OperationRouteStopDto) -> Unit,
    onFinish: (OperationRouteStopDto) -> Unit,
    onSkip: (OperationRouteStopDto) -> Unit
) {
    // The 8dp gap applies between cards and also holds for the single placeholder.
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // An empty list shows one localized notice instead of cards, passed Russian, Kazakh,
        // English and Turkish wording.
        if (stops.isEmpty()) {
            EmptyRouteDay(
                visitText(
                    "Нет точек для выбранного фильтра",
                    "Таңдалған сүзгі бойынша нүктелер жоқ",
                    "No points match the selected filter",
                    "Seçilen filtreye uygun nokta yok"
                )
            )
        } else {
            // Every stop is composed at once in a plain Column, and each lambda captures its own
            // stop. If two stops share a visitId equal to selectedVisitId, both are highlighted.
            stops.forEach { stop ->
                RouteStopCard(
                    stop = stop,
                    selected = stop.visitId == selectedVisitId,
                    onSelect = { onSelect(stop) },
                    onStart = { onStart(stop) },
                    onFinish = { onFinish(stop) },
                    onSkip = { onSkip(stop) }
                )
            }
        }
    }
}

/**
 * One stop card: a header with sequence, customer, address and status, a row of facts shown only
 * when present, and the action buttons.
 */
@Composable
private fun RouteStopCard(
    stop: OperationRouteStopDto,
    selected: Boolean,
    onSelect: () -> Unit,
    onStart: () -> Unit,
    onFinish: () -> Unit,
    onSkip: () -> Unit
) {
    val colors = optioColors()
    // Tapping anywhere on the card selects it. Selection swaps the container to cardStrong and the
    // border to accent at 55% alpha.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onSelect),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (selected) colors.cardStrong else colors.card
        ),
        border = BorderStroke(1.dp, if (selected) colors.accent.copy(alpha = 0.55f) else colors.border)
    ) {
        Column(
            modifier = Modifier.padding(10.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The sequence is clamped so a zero or negative value shows as "#1". For example,
                // sequence 0 renders "#1".
                Text(
                    text = "#${stop.sequence.coerceAtLeast(1)}",
                    color = colors.accent,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Black
                )
                // The 1f weight gives this column the width left after the number and the pill, so
                // long names ellipsize instead of pushing the pill off the row.
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    // A blank customer name falls back to the raw customerId.
                    Text(
                        text = stop.customerName.ifBlank { stop.customerId },
                        color = colors.textPrimary,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    // A blank address is replaced by a localized "not provided" notice.
                    Text(
                        text = stop.address.ifBlank {
                            visitText(
                                "Адрес не указан",
                                "Мекенжай көрсетілмеген",
                                "Address not provided",
                                "Adres belirtilmedi"
                            )
                        },
                        color = colors.textSecondary,
                        fontSize = 12.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
                // The pill sits last in the row, at the right edge.
                StatusPill(stop.status)
            }

            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                // The distance appears only when it is non-null.
                stop.distanceMeters?.let {
                    Text(it.routeDayDistanceText(), color = colors.textSecondary, fontSize = 12.sp)
                }
                // The debt line appears only for a strictly positive amount. The pair tied to
                // "amount" supplies the formatted money value for the {amount} token in each
                // wording.
                if (stop.overdueDebt > 0L) {
                    Text(
                        visitText(
                            "Просрочка {amount}",
                            "Мерзімі өткен қарыз {amount}",
                            "Overdue {amount}",
                            "Gecikmiş {amount}",
                            "amount" to stop.overdueDebt.routeDayMoneyText()
                        ),
                        color = colors.warning,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
                // The match ignores case, so "failed" and "FAILED" both show the error.
                if (stop.syncStatus.equals("failed", ignoreCase = true)) {
                    Text(
                        text = visitText(
                            "Ошибка синхронизации",
                            "Синхрондау қатесі",
                            "Sync error",
                            "Senkronizasyon hatası"
                        ),
                        color = colors.danger,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }

            // Each button's enabled state comes from the stop's status. Finish also needs
            // routeDayRequirementsSatisfied to pass, so a stop whose status allows finishing can
            // still have the button disabled.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                OutlinedButton(
                    onClick = onStart,
                    enabled = stop.status.routeDayCanStart()
                ) { Text(visitText("Старт", "Бастау", "Start", "Başlat")) }
                OutlinedButton(
                    onClick = onFinish,
                    enabled = stop.status.routeDayCanFinish() && stop.routeDayRequirementsSatisfied()
                ) { Text(visitText("Готово", "Дайын", "Finish", "Bitir")) }
                TextButton(
                    onClick = onSkip,
                    enabled = stop.status.routeDayCanSkip()
                ) { Text(visitText("Пропустить", "Өткізу", "Skip", "Atla")) }
            }
        }
    }
}

/**
 * The background uses the status color at 12% alpha behind text in the full color. The 999dp
 * corner radius rounds the ends fully at any height.
 */
@Composable
internal fun StatusPill(status: String) {
    val colors = optioColors()
    val color = status.routeDayStatusColor(colors)
    Surface(
        shape = RoundedCornerShape(999.dp),
        color = color.copy(alpha = 0.12f)
    ) {
        Text(
            text = status.routeDayStatusTitle(),
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
            color = color,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1
        )
    }
}

/**
 * Takes already-localized text and shows it in a full-width bordered box styled like a selected
 * card.
 */
@Composable
private fun EmptyRouteDay(text: String) {
    val colors = optioColors()
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = colors.cardStrong,
        border = BorderStroke(1.dp, colors.border)
    ) {
        Text(
            text = text,
            modifier = Modifier.padding(14.dp),
            color = colors.textSecondary,
            fontSize = 13.sp
        )
    }
}
