/*
 * Holds per-metric snapshots by key plus a count of failed sources.
 */
package kz.torvelia.core.main_utils.main

data class DashboardLiveMetrics(
    val values: Map<String, DashboardMetricSnapshot>,
    val failedSources: Int = 0
)
