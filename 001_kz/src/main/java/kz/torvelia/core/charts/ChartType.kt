/*
 * Closed set of singleton chart kinds; being sealed, a when over ChartType can cover every case
 * without else.
 */
package kz.torvelia.core.charts

sealed class ChartType {
    object Pie : ChartType()
    object Donut : ChartType()
    object Line : ChartType()
    object Bar : ChartType()
    object StackedBar : ChartType()
    object Area : ChartType()
    object Radar : ChartType()
    object Bubble : ChartType()
    object Scatter : ChartType()
    object Histogram : ChartType()
}
