/*
 * One metric's display state; value and detail are required, the rest default to zero or empty.
 */
package kz.torvelia.core.main_utils.main

data class DashboardMetricSnapshot(
    val value: String,
    val detail: String,
    val ratio: Float = 0f,
    val series: List<Float> = emptyList(),
    val rows: List<String> = emptyList(),
    val sourceLabel: String = ""
)
