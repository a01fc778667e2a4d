/*
 * Shows a grid of business metric cards that adapts to the available width. MobileBusinessMetrics
 * picks one to three columns and splits the widgets into rows of that size. For each widget it
 * looks up the snapshot and the click handler by metricKey. BusinessMetricCard draws the title,
 * the value, an optional detail line, then either a progress bar or a small bar or line chart,
 * then up to two text rows. A missing snapshot shows a dash, and a missing handler leaves the card
 * not clickable.
 */
package kz.torvelia.core.main_utils.main

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.theme.optioColors

@Composable
fun MobileBusinessMetrics(
    widgets: List<DashboardWidgetConfiguration>,
    snapshots: Map<String, DashboardMetricSnapshot>,
    links: Map<String, () -> Unit>
) {
    val colors = optioColors()
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(localizedUiText("Показатели бизнеса", "Бизнес көрсеткіштері", "Business performance", "İş performansı"), color = colors.textPrimary, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.SemiBold)
        if (widgets.isEmpty()) Text(localizedUiText("Показатели не выбраны", "Көрсеткіштер таңдалмаған", "No metrics selected", "Gösterge seçilmedi"), color = colors.textSecondary)
        BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
            // Column count comes from the measured width, so 400dp gives 2 columns and 700dp gives
            // 3.
            val columns = when {
                maxWidth >= 660.dp -> 3
                maxWidth >= 330.dp -> 2
                else -> 1
            }
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                widgets.chunked(columns).forEach { row ->
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        row.forEach { widget ->
                            BusinessMetricCard(
                                widget = widget,
                                metric = snapshots[widget.metricKey],
                                onOpen = links[widget.metricKey],
                                modifier = Modifier.weight(1f)
                            )
                        }
                        // Fills a short last row with weighted spacers so its cards keep the same
                        // width as full rows. For example, 5 widgets in 3 columns give a second
                        // row of 2 cards and 1 spacer.
                        repeat(columns - row.size) { Spacer(Modifier.weight(1f)) }
                    }
                }
            }
        }
    }
}

@Composable
private fun BusinessMetricCard(
    widget: DashboardWidgetConfiguration,
    metric: DashboardMetricSnapshot?,
    onOpen: (() -> Unit)?,
    modifier: Modifier
) {
    val colors = optioColors()
    val shape = RoundedCornerShape(16.dp)
    // Only the part of the key before the first dot picks the colour, so "finance.x" gets success.
    // A key with no dot is compared whole and falls to accent.
    val color = when (widget.metricKey.substringBefore('.')) {
        "inventory" -> colors.warning
        "finance" -> colors.success
        "delivery" -> colors.accent
        else -> colors.accent
    }
    Surface(modifier = modifier, shape = shape, color = colors.card, border = BorderStroke(1.dp, colors.border)) {
        // The click modifier comes before padding, so the touch area includes the padded edge.
        Column(modifier = Modifier.then(if (onOpen == null) Modifier else Modifier.clickable(role = Role.Button, onClick = onOpen)).padding(12.dp), verticalArrangement = Arrangement.spacedBy(7.dp)) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                Text(
                    text = widget.localizedTitle(),
                    color = colors.textPrimary,
                    style = MaterialTheme.typography.labelLarge,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.weight(1f)
                )
                if (onOpen != null) Text("↗", color = color, style = MaterialTheme.typography.labelLarge)
            }
            Text(metric?.value ?: "—", color = color, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            metric?.detail?.takeIf { it.isNotBlank() }?.let {
                Text(it, color = colors.textSecondary, style = MaterialTheme.typography.bodySmall)
            }
            // A missing ratio counts as 0. That is outside the progress range, so the charts below
            // can still show.
            val ratio = metric?.ratio ?: 0f
            // Drops NaN and infinite points, then keeps only the newest 12 for the chart.
            val series = (metric?.series ?: emptyList()).filter { it.isFinite() }.takeLast(12)
            when {
                // The progress bar wins over any chart. A ratio of exactly 0, or above 1, skips
                // the bar.
                ratio in 0.0001f..1f -> LinearProgressIndicator(progress = { ratio }, modifier = Modifier.fillMaxWidth(), color = color)
                series.size > 1 && widget.kind == DashboardWidgetKind.Bar -> Canvas(modifier = Modifier.fillMaxWidth().height(26.dp)) {
                    // Including zero in the range makes bars grow from a zero baseline. For [2,
                    // 5], min becomes 0, max is 5 and range is 5.
                    val min = series.min().coerceAtMost(0f)
                    val max = series.max().coerceAtLeast(0f)
                    val range = max - min
                    // The range is zero only when every value is 0, and then nothing is drawn.
                    if (range > 0f) {
                        val barWidth = size.width / series.size
                        // Gives the baseline's y position. With max 5 and range 5 it is the bottom
                        // edge, and with all negative values it is the top.
                        val zeroY = size.height * max / range
                        series.forEachIndexed { index, value ->
                            val x = barWidth * (index + 0.5f)
                            // Canvas y grows downward, so larger values reach higher on the card.
                            val y = size.height * (max - value) / range
                            drawLine(color, Offset(x, zeroY), Offset(x, y), strokeWidth = barWidth * 0.6f)
                        }
                    }
                }
                series.size > 1 && widget.kind == DashboardWidgetKind.Line -> Canvas(modifier = Modifier.fillMaxWidth().height(22.dp)) {
                    val min = series.min()
                    val range = series.max() - min
                    // Dividing by lastIndex puts the first point at the left edge and the last at
                    // the right. A size above 1 keeps the divisor nonzero.
                    val step = size.width / series.lastIndex
                    val padding = 2.dp.toPx()
                    // The padding keeps the stroke inside the canvas. A flat series sits at
                    // mid-height.
                    fun point(index: Int): Offset = Offset(step * index, size.height - padding - (size.height - padding * 2) * if (range > 0f) (series[index] - min) / range else 0.5f)
                    for (index in 1..series.lastIndex) drawLine(color, point(index - 1), point(index), strokeWidth = padding, cap = StrokeCap.Round)
                }
            }
            // Shows at most the first two rows, and nothing when rows is null.
            metric?.rows.orEmpty().take(2).forEach { Text(it, color = colors.textSecondary, style = MaterialTheme.typography.labelMedium) }
        }
    }
}
