/*
 * Renders one dashboard widget as a sized card and turns pointer drags on it into move and resize
 * requests for the caller. Its size comes from the widget's stored width and height in dp, or from
 * defaults picked by size class and kind, and is clamped to fixed bounds. A preview size held in
 * compose state follows a resize drag live and is passed to onResize only when the drag ends,
 * while the move handle collects a horizontal offset and reports it through onMove on release.
 * Both handles and the live size label appear only on desktop; on other platforms the card fills
 * the width and its subtitle shows the metric's category.
 */
package kz.torvelia.core.main_utils.main

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.roundToInt
import kz.torvelia.core.isDesktop
import kz.torvelia.core.theme.optioColors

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
    var drag by remember(widget.id) { mutableStateOf(Offset.Zero) }
    var resize by remember(widget.id) { mutableStateOf(Offset.Zero) }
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
    var previewWidth by remember(widget.id, widget.widthDp, widget.size, maxWidthDp) { mutableStateOf(resolvedWidth) }
    var previewHeight by remember(widget.id, widget.heightDp, widget.size) { mutableStateOf(resolvedHeight) }
    // This is the size at the start of the current resize drag. Each drag step adds the total
    // offset to this base, not to the preview, so rounding errors do not build up.
    var resizeStartWidth by remember(widget.id) { mutableStateOf(resolvedWidth) }
    var resizeStartHeight by remember(widget.id) { mutableStateOf(resolvedHeight) }
    var isResizing by remember(widget.id) { mutableStateOf(false) }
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
                        modifier = Modifier.pointerInput(widget.id) {
                            // Only the horizontal part of the total drag is reported, as rounded
                            // pixels, and only on release; a cancelled drag reports nothing.
                            // Consuming each change keeps enclosing scrollables from also reacting
                            // to the drag.
                            detectDragGestures(
                                onDragEnd = {
                                    moveState.value(drag.x.roundToInt())
                                    drag = Offset.Zero
                                },
                                onDragCancel = { drag = Offset.Zero }
                            ) { change, dragAmount ->
                                change.consume()
                                drag += dragAmount
                            }
                        }, 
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
                            widget.id, widget.widthDp, widget.heightDp, widget.size, maxWidthDp
                        ) {
                            // The gesture is keyed on the stored dimensions and the available
                            // width, so it restarts with fresh resolvedWidth, resolvedHeight and
                            // maxWidthDp for its clamp and cancel logic. A cancel puts the preview
                            // back to the resolved size and reports nothing.
                            detectDragGestures(
                                onDragStart = {
                                    resize = Offset.Zero
                                    resizeStartWidth = previewWidth
                                    resizeStartHeight = previewHeight
                                    isResizing = true
                                },
                                onDragEnd = {
                                    isResizing = false
                                    resize = Offset.Zero
                                    resizeState.value(previewWidth, previewHeight)
                                },
                                onDragCancel = {
                                    isResizing = false
                                    resize = Offset.Zero
                                    previewWidth = resolvedWidth
                                    previewHeight = resolvedHeight
                                }
                            ) { change, dragAmount ->
                                change.consume()
                                resize += dragAmount
                                // Drag offsets are in pixels, sizes are in dp.
                                previewWidth = (resizeStartWidth + (resize.x / density).roundToInt())
                                    .coerceIn(220, maxWidthDp)
                                previewHeight = (resizeStartHeight + (resize.y / density).roundToInt())
                                    .coerceIn(140, 600)
                            }
                        }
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
private fun snapToGrid(value: Int, step: Int): Int = (value + step / 2) / step * step
