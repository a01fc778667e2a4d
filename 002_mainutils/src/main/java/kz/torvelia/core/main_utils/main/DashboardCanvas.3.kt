/*
 * Renders the body of one dashboard widget from its configuration and an optional metric snapshot.
 * A missing snapshot shows a localized no-data message. Otherwise the widget kind picks one of six
 * layouts: a KPI number, a bar column chart, a line canvas, a donut canvas with a percentage, a
 * numbered table, or a dot-marked alert list. The catalog lookup only supplies fallback text for
 * KPIs. Bar heights come from normalizedSeries, and the canvas drawing is handed to drawLineTrend
 * and drawDonutRing.
 */
package kz.torvelia.core.main_utils.main

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.roundToInt
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.isDesktop
import kz.torvelia.core.theme.optioColors

// Draws the visual of one dashboard widget, chosen by the widget's kind.
@Composable
internal fun DashboardWidgetVisual(
    widget: DashboardWidgetConfiguration,
    snapshot: DashboardMetricSnapshot?
) {
    val colors = optioColors()
    // This is null when no catalog entry has the widget's metric key, so it is read only through
    // safe calls.
    val metric = dashboardMetricCatalog.firstOrNull { it.key == widget.metricKey }
    // Returning early here lets every branch below read the snapshot without null checks.
    if (snapshot == null) {
        Text(
            localizedUiText(
                "Нет данных за выбранный период",
                "Таңдалған кезең үшін деректер жоқ",
                "No data for the selected period",
                "Seçilen dönem için veri yok"
            ),
            color = colors.textSecondary,
            fontSize = 12.sp
        )
        return
    }
    val value = snapshot.value

    when (widget.kind) {
        DashboardWidgetKind.Kpi -> Column(verticalArrangement = Arrangement.spacedBy(5.dp)) {
            Text(
                value,
                color = colors.accent,
                fontSize = if (isDesktop()) 26.sp else 27.sp,
                fontWeight = FontWeight.Bold
            )
            Text(
                snapshot.detail.ifBlank { metric?.localizedDescription.orEmpty() },
                color = colors.textSecondary,
                fontSize = 11.sp,
                maxLines = 2
            )
        }

        DashboardWidgetKind.Bar -> {
            // Each ratio scales a 95 dp bar height, so a ratio of 0.5 gives a 47.5 dp bar and 1.0
            // gives the full 95 dp.
            val series = normalizedSeries(snapshot.series)
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Bottom
            ) {
                // Bars are bottom-aligned in the row, so shorter bars grow upward from a shared
                // baseline.
                series.forEachIndexed { index, ratio ->
                    Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
                        Box(
                            Modifier
                                .width(26.dp)
                                .height((95 * ratio).dp)
                                .background(
                                    if (index == 3) colors.accent else colors.accentSoft,
                                    RoundedCornerShape(5.dp)
                                )
                        )
                        // Labels under the bars are 1-based positions, not values from the
                        // snapshot.
                        Text((index + 1).toString(), color = colors.textMuted, fontSize = 9.sp)
                    }
                }
            }
        }

        // The canvas passes its own DrawScope as this, so drawLineTrend paints into a full-width
        // area 105 dp tall.
        DashboardWidgetKind.Line -> Canvas(Modifier.fillMaxWidth().height(105.dp)) { drawLineTrend(snapshot, colors, this) }
        DashboardWidgetKind.Donut -> Row(horizontalArrangement = Arrangement.spacedBy(18.dp), verticalAlignment = Alignment.CenterVertically) {
            Canvas(Modifier.size(105.dp)) { drawDonutRing(colors, snapshot, this) }
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // The ratio is read as a fraction: 0.734 becomes 73.4 and rounds to "73%".
                Text("${(snapshot.ratio * 100).roundToInt()}%", color = colors.accent, fontSize = 26.sp, fontWeight = FontWeight.Bold)
                Text(snapshot.detail, color = colors.textSecondary, fontSize = 11.sp)
            }
        }

        DashboardWidgetKind.Table -> Column(verticalArrangement = Arrangement.spacedBy(5.dp), horizontalAlignment = Alignment.Start) {
            // With no rows, the detail string becomes a single row, so the table always shows at
            // least the entry numbered 1.
            val rows = snapshot.rows.ifEmpty { listOf(snapshot.detail) }
            rows.forEachIndexed { index, row ->
                Row(
                    Modifier.fillMaxWidth().background(colors.cardStrong, RoundedCornerShape(7.dp)).padding(7.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // The fixed 24 dp index column keeps every row's text starting at the same x
                    // position.
                    Text((index + 1).toString(), color = colors.textMuted, modifier = Modifier.width(24.dp))
                    Text(row, color = colors.textPrimary, fontSize = 11.sp)
                }
            }
        }

        DashboardWidgetKind.Alerts -> Column(verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.Start) {
            // This uses the same fallback as the table, so a snapshot without rows still shows its
            // detail as one alert.
            val rows = snapshot.rows.ifEmpty { listOf(snapshot.detail) }
            rows.forEachIndexed { index, row ->
                Row(
                    Modifier.fillMaxWidth().background(colors.cardStrong, RoundedCornerShape(7.dp)).padding(7.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Box(
                        Modifier
                            .size(7.dp)
                            .background(if (index == 0) colors.danger else colors.warning, RoundedCornerShape(99.dp))
                    )
                    Spacer(Modifier.width(8.dp))
                    Text(row, color = colors.textPrimary, fontSize = 11.sp)
                }
            }
        }
    }
}
