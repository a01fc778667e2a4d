/*
 * Shows all widgets but the first on the dashboard canvas and maps its callbacks back to indices
 * in the full list.
 */
package kz.torvelia.core.main_utils.main

import androidx.compose.runtime.Composable

@Composable
internal fun DashboardWidgetsCanvasItem(
    nextActionWidgets: List<DashboardWidgetConfiguration>,
    liveMetrics: DashboardLiveMetrics?,
    isLoadingMetrics: Boolean,
    onMoveWidget: (Int, Int) -> Unit,
    onResizeWidget: (Int, Int, Int) -> Unit,
) {
    // The first widget is dropped here, so canvas indices are shifted back by one.
    DashboardCanvas(
        widgets = nextActionWidgets.drop(1),
        snapshots = liveMetrics?.values.orEmpty(),
        loading = isLoadingMetrics && liveMetrics == null,
        onMove = { from, to -> onMoveWidget(from + 1, to + 1) },
        onResize = { index, span, row -> onResizeWidget(index + 1, span, row) },
    )
}
