/*
 * Renders the mobile business metrics for every configured widget, together with live values and
 * per-metric link callbacks.
 */
package kz.torvelia.core.main_utils.main

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class MobileDashboardMetricsItem(
    private val widgets: List<DashboardWidgetConfiguration>,
    private val liveMetrics: DashboardLiveMetrics?,
    private val mobileMetricLinks: Map<String, () -> Unit>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Before metrics load, an empty map is passed instead of null.
        val mobileDashboardLiveMetrics = liveMetrics?.values.orEmpty()
        MobileBusinessMetrics(widgets, mobileDashboardLiveMetrics, mobileMetricLinks)
    }
}
