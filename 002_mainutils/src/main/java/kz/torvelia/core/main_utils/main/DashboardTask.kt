/*
 * Enumerates dashboard to-do items, each with a Russian title for display.
 */
package kz.torvelia.core.main_utils.main

enum class DashboardTask(val title: String) {
    SALES_TABLE("Сверстать таблицу продаж"),
    WAREHOUSE_CHART("Сделать график по складу"),
    NOTIFICATIONS("Добавить список уведомлений"),
    KPI_REPORT("Собрать KPI за месяц"),
}
