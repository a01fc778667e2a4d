/*
 * Draws the dashboard canvas: a placeholder skeleton while loading, a localized empty-state card
 * when there are no widgets, and otherwise a wrapping row of widget cards. Each widget is matched
 * to its snapshot by widget id and sized from its column span and the measured container width.
 * Move and resize actions are reported to the caller through index-based callbacks, so the caller
 * owns the list order and the spans.
 */
package kz.torvelia.core.main_utils.main

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt
import kz.torvelia.core.isDesktop
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.theme.optioColors

@Composable
fun DashboardCanvas(
    widgets: List<DashboardWidgetConfiguration>,
    snapshots: Map<String, DashboardMetricSnapshot>,
    loading: Boolean = false,
    onMove: (Int, Int) -> Unit,
    onResize: (Int, Int, Int) -> Unit
) {
    val colors = optioColors()
    // Loading is checked first, so the skeleton shows even when the widget list is empty.
    if (loading) { DashboardCanvasSkeleton(); return }
    if (widgets.isEmpty()) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(if (isDesktop()) 180.dp else 220.dp)
                .background(colors.card, RoundedCornerShape(if (isDesktop()) 8.dp else 12.dp)),
            contentAlignment = Alignment.Center
        ) {
            // localizedUiText chooses one of the four language variants, so all four must be kept
            // in the same order when the message changes.
            Text(
                localizedUiText(
                    "Полотно пусто — добавьте виджеты через «Настроить»",
                    "Жұмыс аймағы бос — виджеттерді «Баптау» арқылы қосыңыз",
                    "The canvas is empty — add widgets from Customize",
                    "Tuval boş — Özelleştir bölümünden bileşen ekleyin"
                ),
                color = colors.textSecondary
            )
        }
        return
    }
    BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
        // Widths are computed against at least 240dp, even on narrower containers
        val availableWidthDp = maxWidth.value.roundToInt().coerceAtLeast(240)
        FlowRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            widgets.forEachIndexed { index, widget ->
                val snapshot = snapshots[widget.widget.id] ?: return@forEachIndexed
                val widgetWidth = dashboardCanvasWidth(widget.size, availableWidthDp)
                // Move controls depend only on list position. With three widgets, index 0 cannot
                // move left and index 2 cannot move right. Resize controls appear only when the
                // measured width is at least 900dp, and they keep the span between 1 and the
                // widget's maxColumnSpan. onMove receives the current and target index. onResize
                // receives the index, Int.MAX_VALUE and the new span.
                DashboardWidgetCard(
                    toneIndex = index,
                    snapshot = snapshot,
                    modifier = Modifier
                        .width(widgetWidth)
                        .widthIn(max = widgetWidth),
                    canMoveLeft = index > 0,
                    canMoveRight = index < widgets.lastIndex,
                    canMakeNarrower = widget.size.columnSpan > 1 && availableWidthDp >= 900,
                    canMakeWider = widget.size.columnSpan < widget.widget.maxColumnSpan && availableWidthDp >= 900,
                    onMoveLeft = { onMove(index, index - 1) },
                    onMoveRight = { onMove(index, index + 1) },
                    onMakeNarrower = { onResize(index, Int.MAX_VALUE, widget.size.columnSpan - 1) },
                    onMakeWider = { onResize(index, Int.MAX_VALUE, widget.size.columnSpan + 1) }
                )
            }
        }
    }
}

@Composable
private fun DashboardCanvasSkeleton() {
    val colors = optioColors()
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // Three placeholder blocks are drawn whatever the number of widgets, using the same
        // desktop and mobile corner radii as the empty-state card.
        repeat(3) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(if (isDesktop()) 120.dp else 148.dp)
                    .background(colors.border.copy(alpha = 0.5f), RoundedCornerShape(if (isDesktop()) 8.dp else 12.dp))
                    .padding(if (isDesktop()) 16.dp else 18.dp)
            ) {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Two inner bars at 40% and 60% of the block width sit on a fainter fill than
                    // the block behind them.
                    Box(modifier = Modifier.fillMaxWidth(0.4f).height(14.dp).background(colors.border.copy(alpha = 0.25f), RoundedCornerShape(6.dp)))
                    Box(modifier = Modifier.fillMaxWidth(0.6f).height(10.dp).background(colors.border.copy(alpha = 0.25f), RoundedCornerShape(6.dp)))
                }
            }
        }
    }
}
