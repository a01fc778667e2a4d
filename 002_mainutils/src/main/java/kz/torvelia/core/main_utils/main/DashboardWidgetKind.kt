/*
 * Lists the chart kinds a dashboard widget can take, each with a Russian title and a short
 * description.
 */
package kz.torvelia.core.main_utils.main

enum class DashboardWidgetKind(val title: String, val description: String) {
    /**
     * Kpi is also the kind chosen when a metric has no catalog entry.
     */
    Kpi("KPI-карта", "Одна ключевая цифра с динамикой"),
    Bar("Столбчатая диаграмма", "Сравнение филиалов, сотрудников или категорий"),
    Line("Линейный график", "Динамика по дням, неделям или месяцам"),
    Donut("Кольцевая диаграмма", "Доля статусов, оплат или типов документов"),
    Table("Таблица", "Детальный список с сортировкой и фильтрами"),
    Alerts("Список проблем", "Просрочки, ошибки синхронизации и критичные отклонения"),
}
