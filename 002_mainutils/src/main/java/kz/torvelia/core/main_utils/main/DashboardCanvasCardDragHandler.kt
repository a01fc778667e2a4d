/*
 * Turns one drag on a dashboard card into at most one reorder step. Pointer travel is summed into
 * the caller-owned dragState while dragging. When the drag ends, the offset is classified, the
 * latest onMove is called with +1 or -1, and the offset is reset to zero. The callback is read
 * through a State, so the running gesture loop always calls the newest lambda.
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
import kotlin.math.abs

internal class DashboardCanvasCardDragHandler(val dragState: MutableState<Offset>, val currentOnMoveState: State<(Int) -> Unit>) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
                var dragOffset by dragState
                val currentOnMove by currentOnMoveState
                detectDragGestures(
                    onDragEnd = {
                        // Horizontal drags win over vertical ones; a move needs more than 45px of travel.
                        when {
                            // For example, (60, 20) px moves +1 here, while (-30, 10) is
                            // horizontal but too short, passes neither check below and moves
                            // nothing.
                            abs(dragOffset.x) > abs(dragOffset.y) -> {
                                if (dragOffset.x > 45f) {
                                    currentOnMove(1)
                                    dragOffset = Offset.Zero
                                    // The early return skips the shared reset below, so the offset
                                    // is cleared here first.
                                    return@detectDragGestures
                                }
                            }
                        }
                        when {
                            abs(dragOffset.x) > abs(dragOffset.y) -> {
                                if (dragOffset.x < -45f) {
                                    currentOnMove(-1)
                                    dragOffset = Offset.Zero
                                    return@detectDragGestures
                                }
                            }
                        }
                        when {
                            // Only reached when no horizontal move fired; for example, (20, -80)
                            // px moves -1.
                            dragOffset.y > 45f -> currentOnMove(1)
                            dragOffset.y < -45f -> currentOnMove(-1)
                        }
                        dragOffset = Offset.Zero
                    },
                    onDragCancel = { dragOffset = Offset.Zero },
                ) { change, amount ->
                    change.consume()
                    // Consuming each change stops other detectors that check consumption from also
                    // handling this drag.
                    dragOffset += amount
                }

    }
}
