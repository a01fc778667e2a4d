/*
 * Emits one dashboard card per widget in a flow row, passing the snapshot stored under its metric
 * key (null if absent) and callbacks bound to the card's list index.
 */
package kz.torvelia.core.main_utils.main

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class DashboardCanvasFlowContent(
    val widgets: List<DashboardWidgetConfiguration>,
    val snapshots: Map<String, DashboardMetricSnapshot>,
    val availableWidthDp: Int,
    val onMove: (Int, Int) -> Unit,
    val onResize: (Int, Int, Int) -> Unit,
) {
    @Composable
    operator fun FlowRowScope.invoke() {
            widgets.forEachIndexed { index, widget ->
                val snapshot = snapshots[widget.metricKey]
                // A direction becomes a target index clamped to the list, so the first card moving
                // -1 calls onMove(0, 0); widgets is a remember key because lastIndex depends on
                // it.
                val onCardMove = remember(onMove, index, widgets) {
                    { direction: Int -> onMove(index, (index + direction).coerceIn(0, widgets.lastIndex)) }
                }
                val onCardResize = remember(onResize, index) {
                    { width: Int, height: Int -> onResize(index, width, height) }
                }
                DashboardCanvasCard(
                    widget,
                    snapshot,
                    availableWidthDp,
                    onCardMove,
                    onCardResize,
                )
            }

    }
}
