/*
 * Widget sizes with Russian titles, where next cycles in declaration order and wraps Tall to
 * Compact.
 */
package kz.torvelia.core.main_utils.main

enum class DashboardWidgetSize(val title: String) {
    Compact("Компактный"),
    Medium("Средний"),
    Wide("Широкий"),
    Tall("Высокий");

    fun next(): DashboardWidgetSize = entries[(ordinal + 1) % entries.size]
}
