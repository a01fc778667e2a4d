/*
 * Resizes a dashboard card from a drag, keeping all progress in caller-owned states. On drag
 * start, the current preview size becomes the baseline. Each move converts the total travel since
 * then from px to dp, adds it to the baseline, passes it through snapToGrid(16) and clamps it.
 * Drag end reports the preview height to the latest onResize, together with the preview width on
 * desktop and maxWidthDp elsewhere. Cancel restores resolvedWidth and resolvedHeight rather than
 * the baseline.
 */
package kz.torvelia.core.main_utils.main

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.math.roundToInt
import kz.torvelia.core.isDesktop

internal class DashboardCanvasCardResizeHandler(
    val resizeState: MutableState<Offset>,
    val previewWidthState: MutableState<Int>,
    val resizeStartWidthState: MutableState<Int>,
    val previewHeightState: MutableState<Int>,
    val resizeStartHeightState: MutableState<Int>,
    val isResizingState: MutableState<Boolean>,
    val maxWidthDp: Int,
    val currentOnResizeState: State<(Int, Int) -> Unit>,
    val resolvedWidth: Int,
    val resolvedHeight: Int,
    val density: Float,
) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
                    var resizeOffset by resizeState
                    var previewWidth by previewWidthState
                    var resizeStartWidth by resizeStartWidthState
                    var previewHeight by previewHeightState
                    var resizeStartHeight by resizeStartHeightState
                    var isResizing by isResizingState
                    val currentOnResize by currentOnResizeState
                    detectDragGestures(
                        onDragStart = {
                            resizeOffset = Offset.Zero
                            resizeStartWidth = previewWidth
                            resizeStartHeight = previewHeight
                            isResizing = true
                        },
                        onDragEnd = {
                            currentOnResize(
                                if (isDesktop()) previewWidth else maxWidthDp,
                                previewHeight,
                            )
                            resizeOffset = Offset.Zero
                            isResizing = false
                        },
                        onDragCancel = {
                            resizeOffset = Offset.Zero
                            previewWidth = resolvedWidth
                            previewHeight = resolvedHeight
                            isResizing = false
                        },
                    ) { change, delta ->
                        change.consume()
                        // Recomputing from the baseline and the running total, instead of adding
                        // each delta to the preview, keeps snapping from compounding across
                        // frames.
                        resizeOffset += delta
                        // Width is only resizable on desktop; elsewhere cards span the full width.
                        if (isDesktop()) {
                            // For example, density 2, baseline 300 and 75 px of travel give 300 +
                            // 38 = 338 before snapping. maxWidthDp must be at least 220, as
                            // coerceIn throws on an empty range.
                            previewWidth = (
                                    resizeStartWidth + (resizeOffset.x / density).roundToInt()
                                    ).snapToGrid(16).coerceIn(220, maxWidthDp)
                        }
                        // Height is resizable on every platform and always ends within 140..600
                        // dp, whatever snapToGrid returns.
                        previewHeight = (
                                resizeStartHeight + (resizeOffset.y / density).roundToInt()
                                ).snapToGrid(16).coerceIn(140, 600)
                    }

    }
}
