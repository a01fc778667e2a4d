/*
 * Builds the mobile dashboard's command header from the preset, role title, permission flag and
 * metric state. It forwards the refresh and configure callbacks unchanged.
 */
package kz.torvelia.core.main_utils.main

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class MobileDashboardHeaderItem(
    private val preset: DashboardPreset,
    private val roleTitle: String,
    private val canConfigureDashboard: Boolean,
    private val metricsLoading: Boolean,
    private val liveMetrics: DashboardLiveMetrics?,
    private val metricsError: String?,
    private val onRefresh: () -> Unit,
    private val onConfigure: () -> Unit,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Passing desktop = false selects the mobile form of the shared header. When no metrics
        // result exists yet, the failed-source count is 0, so an error is shown only through
        // metricsError.
        DashboardCommandHeader(
            overviewPreset = preset,
            roleTitle = roleTitle,
            canConfigureDashboard = canConfigureDashboard,
            metricsLoading = metricsLoading,
            metricsFailedCount = liveMetrics?.failedSources ?: 0,
            metricsError = metricsError,
            onRefresh = onRefresh,
            onConfigure = onConfigure,
            desktop = false,
        )
    }
}
