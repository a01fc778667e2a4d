/*
 * The changes the dashboard screen makes to a saved configuration: move a widget, give it a new
 * size, and replace the widget set with the metrics picked in the customize dialog. Each returns a
 * new configuration whose metric keys follow its widgets.
 */
package kz.torvelia.core.main_utils.main

/** Moves the widget at from to index to; indices outside the list leave it unchanged. */
fun SavedDashboardConfiguration.moveWidget(from: Int, to: Int): SavedDashboardConfiguration {
    if (from !in widgets.indices || to !in widgets.indices || from == to) return this
    val moved = widgets.toMutableList().apply { add(to, removeAt(from)) }
    return copy(metricKeys = moved.map { it.metricKey }, widgets = moved)
}

/** Stores the widget's size in dp, as the canvas reports it after a resize drag. */
fun SavedDashboardConfiguration.resizeWidget(index: Int, widthDp: Int, heightDp: Int): SavedDashboardConfiguration {
    if (index !in widgets.indices) return this
    return copy(widgets = widgets.mapIndexed { i, widget -> if (i == index) widget.copy(widthDp = widthDp, heightDp = heightDp) else widget })
}

/**
 * The widgets for the picked metric titles, in their order: a metric already on the canvas keeps
 * its widget (kind and size), a new one gets the catalog default or the kind chosen for it. Titles
 * not in the catalog are dropped.
 */
fun SavedDashboardConfiguration.withMetrics(titles: List<String>, kinds: Map<String, DashboardWidgetKind> = emptyMap()): SavedDashboardConfiguration {
    val picked = titles.mapNotNull { dashboardMetricByTitle(it) }.distinctBy { it.key }
    val next = picked.mapIndexed { index, metric ->
        widgets.firstOrNull { it.metricKey == metric.key }
            ?: DashboardWidgetConfiguration.fromMetric(metric.key, widgets.size + index).let { widget -> kinds[metric.title]?.let { widget.copy(kind = it) } ?: widget }
    }
    return copy(metricKeys = next.map { it.metricKey }, widgets = next)
}
