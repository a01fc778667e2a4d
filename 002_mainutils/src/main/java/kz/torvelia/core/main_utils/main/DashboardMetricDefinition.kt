/*
 * Static description of one dashboard metric, tying its key to a category and default widget.
 */
package kz.torvelia.core.main_utils.main

data class DashboardMetricDefinition(
    val key: String,
    val title: String,
    val category: DashboardMetricCategory,
    val source: String,
    val defaultWidget: DashboardWidgetKind,
    val description: String
) {
    /** The form the configuration lists hold a picked metric in: its catalog title. */
    val backendColumn: String? get() = title
}
