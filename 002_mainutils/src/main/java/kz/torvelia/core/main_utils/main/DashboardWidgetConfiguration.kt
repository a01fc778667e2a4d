/*
 * Describes one dashboard widget: its id, the metric it shows, a display kind and a size, with
 * optional pixel-independent dimensions that default to zero.
 */
package kz.torvelia.core.main_utils.main

data class DashboardWidgetConfiguration(
    val id: String,
    val metricKey: String,
    val title: String,
    val kind: DashboardWidgetKind,
    val size: DashboardWidgetSize,
    val widthDp: Int = 0,
    val heightDp: Int = 0,
) {
    companion object {
        /**
         * Looks up the catalog entry by key. If none is found, the title falls back to the key and
         * the kind to Kpi. Only Table gets Wide; every other case gets Medium. For example,
         * "sales" with order 2 gives id "sales-2", and reusing a key and order repeats that id.
         */
        fun fromMetric(metricKey: String, order: Int = 0): DashboardWidgetConfiguration {
            val metric = dashboardMetricCatalog.find { it.key == metricKey }
            return DashboardWidgetConfiguration(
                id = metricKey + "-" + order,
                metricKey = metricKey,
                title = metric?.title ?: metricKey,
                kind = metric?.defaultWidget ?: DashboardWidgetKind.Kpi,
                size = if (metric?.defaultWidget == DashboardWidgetKind.Table) DashboardWidgetSize.Wide else DashboardWidgetSize.Medium,
            )
        }
    }
}
