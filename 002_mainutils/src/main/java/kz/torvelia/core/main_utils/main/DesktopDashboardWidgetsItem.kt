/*
 * Renders the desktop dashboard canvas with live metric values and a loading flag. It passes the
 * canvas's move and resize callbacks up to the owner.
 */
package kz.torvelia.core.main_utils.main

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class DesktopDashboardWidgetsItem(
    private val widgets: List<DashboardWidgetConfiguration>,
    private val liveMetrics: DashboardLiveMetrics?,
    private val metricsLoading: Boolean,
    private val onMoveWidget: (Int, Int) -> Unit,
    private val onResizeWidget: (Int, Int, Int) -> Unit,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // The canvas shows the widgets after the first three; indices are shifted back to the full list.
        val desktopDashboardWidgets = widgets.drop(3)
        // Until the first metrics arrive, the canvas gets an empty map rather than null.
        val desktopDashboardLiveMetrics = liveMetrics?.values.orEmpty()
        // Loading is shown only when no metrics exist yet, so a refresh keeps earlier values on
        // screen.
        val desktopDashboardMetricsLoading = metricsLoading && liveMetrics == null
        // For example, a canvas move from slot 0 to slot 2 reaches onMoveWidget as 3 to 5.
        DashboardCanvas(desktopDashboardWidgets, desktopDashboardLiveMetrics, desktopDashboardMetricsLoading, { from, to ->
            onMoveWidget(from + 3, to + 3)
        }, { index, columns, rows ->
            onResizeWidget(index + 3, columns, rows)
        })
    }
}
