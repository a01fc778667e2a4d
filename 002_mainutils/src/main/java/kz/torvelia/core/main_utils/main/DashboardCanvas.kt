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
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import kz.torvelia.core.theme.OptioThemeColors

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
            // Each card gets the snapshot stored under its metric key and callbacks bound to its
            // index; the caller owns the list order and the sizes.
            with(DashboardCanvasFlowContent(widgets, snapshots, availableWidthDp, onMove, onResize)) { invoke() }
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

/*
 * Renders one dashboard widget as a sized card and turns pointer drags on it into move and resize
 * requests for the caller. Its size comes from the widget's stored width and height in dp, or from
 * defaults picked by size class and kind, and is clamped to fixed bounds. A preview size held in
 * compose state follows a resize drag live and is passed to onResize only when the drag ends,
 * while the move handle collects a horizontal offset and reports it through onMove on release.
 * Both handles and the live size label appear only on desktop; on other platforms the card fills
 * the width and its subtitle shows the metric's category.
 */
// Card that draws one dashboard widget: its title, its source line, its drag handle and its resize handle.
@Composable
internal fun DashboardCanvasCard(
    widget: DashboardWidgetConfiguration,
    snapshot: DashboardMetricSnapshot?,
    maxWidthDp: Int,
    onMove: (Int) -> Unit,
    onResize: (Int, Int) -> Unit
) {
    val colors = optioColors()
    val density = LocalDensity.current.density
    // rememberUpdatedState lets the gesture coroutines call the latest callbacks without
    // restarting when the caller passes new lambdas, because those coroutines are keyed only on
    // widget identity and sizes.
    val moveState = rememberUpdatedState(onMove)
    val resizeState = rememberUpdatedState(onResize)
    // These hold the pointer offsets, in pixels, added up over the current move and resize drags.
    // Both go back to zero when a gesture ends, and keying on widget.id drops them if the card is
    // reused for another widget.
    val dragState = remember(widget.id) { mutableStateOf(Offset.Zero) }
    val resizeOffsetState = remember(widget.id) { mutableStateOf(Offset.Zero) }
    // Default width: Wide takes the whole available width, Medium and Tall get 360 dp, and Compact
    // gets 250 dp.
    val defaultWidth = when (widget.size) {
        DashboardWidgetSize.Wide -> maxWidthDp
        DashboardWidgetSize.Medium, DashboardWidgetSize.Tall -> 360
        DashboardWidgetSize.Compact -> 250
    }
    // On mobile the card always fills the width, so the default height depends on the chart kind;
    // on desktop it depends on the size class.
    val defaultHeight = if (!isDesktop()) when (widget.kind) {
        DashboardWidgetKind.Kpi -> 122
        DashboardWidgetKind.Bar,
        DashboardWidgetKind.Line,
        DashboardWidgetKind.Donut -> 176
        DashboardWidgetKind.Table,
        DashboardWidgetKind.Alerts -> 204
    } else when (widget.size) {
        DashboardWidgetSize.Tall -> 292
        DashboardWidgetSize.Wide, DashboardWidgetSize.Medium -> 196
        DashboardWidgetSize.Compact -> 140
    }
    // A stored value of zero or less means unset. For example, a Compact widget on desktop with
    // widthDp 0 and heightDp 0 gets 250 × 140, and a stored widthDp of 1200 with maxWidthDp 900 is
    // clamped to 900. coerceIn needs maxWidthDp to be at least 220.
    val resolvedWidth = (widget.widthDp.takeIf { it > 0 } ?: defaultWidth).coerceIn(220, maxWidthDp)
    val resolvedHeight = (widget.heightDp.takeIf { it > 0 } ?: defaultHeight).coerceIn(140, 600)
    // The preview is reset to the resolved size whenever the stored dimensions, size class or
    // available width change, so it picks up a size that onResize has saved. Between such changes
    // it keeps whatever value the last drag left.
    val previewWidthState = remember(widget.id, widget.widthDp, widget.size, maxWidthDp) { mutableStateOf(resolvedWidth) }
    val previewHeightState = remember(widget.id, widget.heightDp, widget.size) { mutableStateOf(resolvedHeight) }
    val previewWidth by previewWidthState
    val previewHeight by previewHeightState
    // This is the size at the start of the current resize drag. Each drag step adds the total
    // offset to this base, not to the preview, so rounding errors do not build up.
    val resizeStartWidthState = remember(widget.id) { mutableStateOf(resolvedWidth) }
    val resizeStartHeightState = remember(widget.id) { mutableStateOf(resolvedHeight) }
    val isResizingState = remember(widget.id) { mutableStateOf(false) }
    val isResizing by isResizingState
    // Width follows the preview only on desktop, but height always does. While resizing, an accent
    // border is drawn over the normal border in the same corner shape.
    Card(
        modifier = Modifier
            .then(if (isDesktop()) Modifier.width(previewWidth.dp) else Modifier.fillMaxWidth())
            .height(previewHeight.dp)
            .then(
                if (isResizing) Modifier.border(
                    2.dp, 
                    colors.accent,
                    RoundedCornerShape(if (isDesktop()) 8.dp else 12.dp)
                ) else Modifier
            ),
        shape = RoundedCornerShape(if (isDesktop()) 8.dp else 12.dp),
        colors = CardDefaults.cardColors(containerColor = colors.card),
        border = BorderStroke(1.dp, colors.border.copy(alpha = .72f))
    ) {
        Column(
            modifier = Modifier.padding(if (isDesktop()) 12.dp else 14.dp),
            verticalArrangement = Arrangement.spacedBy(if (isDesktop()) 6.dp else 8.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The title column takes all spare width, so the drag handle keeps its natural
                // size at the right edge.
                Column(Modifier.weight(1f)) {
                    Text(
                        widget.localizedTitle(), 
                        color = colors.textPrimary, 
                        fontWeight = FontWeight.Bold,
                        fontSize = 14.sp,
                        maxLines = 2, 
                        overflow = TextOverflow.Ellipsis
                    )
                    // This is the catalog source for the widget's metric, used only when the
                    // snapshot has no source label. It is empty when the key is not in the
                    // catalog.
                    val source = dashboardMetricCatalog.firstOrNull { it.key == widget.metricKey }?.source.orEmpty()
                    Text(
                        text = if (!isDesktop()) {
                            dashboardMetricCatalog.firstOrNull { it.key == widget.metricKey }?.category?.localizedTitle ?: ""
                        } else {
                            // Blank parts are dropped before joining, so no stray separator
                            // appears; a Bar widget with no source shows just the kind title.
                            listOf(
                                widget.kind.localizedTitle,
                                snapshot?.sourceLabel ?: source
                            ).filter { it.isNotBlank() }.joinToString(" · ")
                        },
                        color = colors.textMuted,
                        fontSize = 10.sp
                    )
                }
                if (isDesktop()) {
                    Text(
                        text = "⠿", 
                        // A drag of more than 45 px moves the card one step; see DashboardCanvasCardDragHandler.
                        modifier = Modifier.pointerInput(widget.id, remember(dragState, moveState) { DashboardCanvasCardDragHandler(dragState, moveState) }), 
                        color = colors.accent, 
                        fontSize = 22.sp
                    )
                }
            }
            // Weight 1 gives the visual whatever height is left between the header and the resize
            // footer.
            Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
                DashboardWidgetVisual(widget = widget, snapshot = snapshot)
            }
            if (isDesktop()) {
                // Bottom-right resize handle with a live size label while resizing.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    if (isResizing) {
                        // Shows the live preview width and height in dp.
                        Text(
                            "${if (isDesktop()) previewWidth else maxWidthDp} × $previewHeight",
                            color = colors.accent, fontSize = 11.sp,
                            modifier = Modifier.padding(end = 8.dp)
                        )
                    }
                    Text(
                        "↘", 
                        color = colors.textMuted, 
                        fontSize = 18.sp,
                        modifier = Modifier.pointerInput(
                            widget.id,
                            // Sizes follow the drag snapped to 16 dp; see DashboardCanvasCardResizeHandler.
                            // Keyed on the stored dimensions and the available width, so the gesture
                            // restarts with fresh bounds for its clamp and cancel logic.
                            remember(previewWidthState, previewHeightState, resolvedWidth, resolvedHeight, maxWidthDp, density) {
                                DashboardCanvasCardResizeHandler(
                                    resizeOffsetState, previewWidthState, resizeStartWidthState, previewHeightState,
                                    resizeStartHeightState, isResizingState, maxWidthDp, resizeState, resolvedWidth,
                                    resolvedHeight, density,
                                )
                            },
                        )
                    )
                }
            }
        }
    }
}

/**
 * Rounds value to the nearest multiple of step, with halves going up: value 130 with step 20 gives
 * (130 + 10) / 20 * 20 = 140, while 129 gives 120. Integer division truncates toward zero, so
 * negative values do not round the same way, and step must not be zero.
 */
internal fun Int.snapToGrid(step: Int): Int = (this + step / 2) / step * step

/*
 * Renders the body of one dashboard widget from its configuration and an optional metric snapshot.
 * A missing snapshot shows a localized no-data message. Otherwise the widget kind picks one of six
 * layouts: a KPI number, a bar column chart, a line canvas, a donut canvas with a percentage, a
 * numbered table, or a dot-marked alert list. The catalog lookup only supplies fallback text for
 * KPIs. Bar heights come from normalizedSeries, and the canvas drawing is handed to drawLineTrend
 * and drawDonutRing.
 */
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
            Canvas(Modifier.size(105.dp)) { drawDonutRing(snapshot, colors, this) }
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

@Composable
private fun rememberDashboardShimmerBrush(): Brush {
    val colors = optioColors()
    val transition = rememberInfiniteTransition(label = "dashboard-shimmer")
    // The offset runs linearly from -0.7 to 1.7 every 950 ms, then jumps back to -0.7 and repeats.
    val offset by transition.animateFloat(
        initialValue = -0.7f,
        targetValue = 1.7f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 950, easing = LinearEasing),
        ),
        label = "dashboard-shimmer-offset",
    )
    // The band is 0.4 x 900 = 360 px wide. At offset -0.7 it spans -630..-270 px, and at 1.7 it
    // spans 1530..1890 px, so it sweeps in from the left and leaves at the right.
    return Brush.linearGradient(
        colors = listOf(
            colors.border.copy(alpha = 0.2f),
            colors.accent.copy(alpha = 0.35f),
            colors.border.copy(alpha = 0.2f),
        ),
        start = Offset(offset * 900f, 0f),
        end = Offset((offset + 0.4f) * 900f, 0f),
    )
}

// Scales the last seven values into 0.08..1 relative to their maximum.
internal fun normalizedSeries(source: List<Float>): List<Float> {
    // An empty input becomes [0f], so the result is never empty.
    val values = source.takeLast(7).ifEmpty { listOf(0f) }
    // A zero or negative maximum falls back to 1 to avoid dividing by it. For example, [2, 4, 0]
    // gives max 4 and results 0.5, 1 and 0.08, the last raised to the floor.
    val maxValue = values.maxOrNull()?.takeIf { it > 0f } ?: 1f
    return values.map { (it / maxValue).coerceIn(0.08f, 1f) }
}

/*
 * Draws two dashboard metric visuals from a snapshot, a line chart of its series and a progress
 * ring for its ratio, using the theme's accent colours; both helpers draw into the passed canvas
 * scope and size everything from it.
 */
// Draws the metric series as a stroked line; values are flipped so larger ones sit higher.
internal fun DrawScope.drawLineTrend(
    snapshot: DashboardMetricSnapshot,
    colors: OptioThemeColors,
    canvas: DrawScope,
) {
    val safeSeries = normalizedSeries(snapshot.series)
    // A single point is doubled so lastIndex is 1, not 0, and the x division below is safe; [0.4]
    // becomes a flat line across the width, while an empty series draws nothing.
    val points = if (safeSeries.size < 2) safeSeries + safeSeries else safeSeries
    // Maps 0 to 0.9 and 1 to 0.15 of the height.
    val levels = points.map { 0.9f - it * 0.75f }
    val pointsPath = Path()
    levels.forEachIndexed { index: Int, value: Float ->
        val x = canvas.size.width * index / levels.lastIndex
        val y = canvas.size.height * value
        if (index == 0) pointsPath.moveTo(x, y) else pointsPath.lineTo(x, y)
    }
    canvas.drawPath(
        path = pointsPath,
        color = colors.accent,
        style = Stroke(width = 5f, cap = StrokeCap.Round)
    )
}

// Draws a full background ring and an accent arc for the clamped ratio, starting at the top.
internal fun DrawScope.drawDonutRing(
    snapshot: DashboardMetricSnapshot,
    colors: OptioThemeColors,
    canvas: DrawScope
) {
    // With no size given, the arc fills the whole draw area.
    canvas.drawArc(
        color = colors.accentSoft,
        startAngle = 0f,
        sweepAngle = 360f,
        useCenter = false,
        style = Stroke(width = 18f),
    )
    // 0° points right, so -90° starts at the top; a ratio of 0.25 sweeps 90° clockwise to the
    // right side.
    canvas.drawArc(
        color = colors.accent,
        startAngle = -90f,
        sweepAngle = snapshot.ratio.coerceIn(
            0f,
            1f
        ) * 360f,
        useCenter = false,
        style = Stroke(width = 18f, cap = StrokeCap.Round),
    )
}
