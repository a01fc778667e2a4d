/*
 * Shows the pulse card for the first configured widget together with that widget's live value.
 */
package kz.torvelia.core.main_utils.main

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class MobileDashboardPulseItem(
    private val widgets: List<DashboardWidgetConfiguration>,
    private val metricsLoading: Boolean,
    private val liveMetrics: DashboardLiveMetrics?,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        val mobileDashboardFirst = widgets.firstOrNull()
        // This is null when the list is empty, when no metrics have loaded, or when the widget's
        // metricKey has no value.
        val mobileDashboardFirstLive = mobileDashboardFirst?.let { liveMetrics?.values?.get(it.metricKey) }
        // The card is loading only while metrics are being fetched and none are present yet.
        DashboardPulseCard(mobileDashboardFirst, mobileDashboardFirstLive, metricsLoading && liveMetrics == null)
    }
}
