/*
 * Six fixed metric groups, each with a Russian title and a short scope description.
 */
package kz.torvelia.core.main_utils.main

/**
 * Preset metric keys begin with these names in lower case, e.g. "finance." for Finance.
 */
enum class DashboardMetricCategory(
    val title: String,
    val description: String
) {
    Orders("Заказы", "Приём заказов, отгрузка, возвраты и контроль статусов"),
    Visits("Визиты", "Маршруты торговых представителей, чек-ин и выполнение плана"),
    Delivery("Доставка", "Экспедиторы, маршруты, доставка и возвраты с рейса"),
    Inventory("Склад", "Остатки, движение товара, дефицит и складские документы"),
    Finance("Финансы", "Выручка, оплаты, дебиторка и кассовая дисциплина"),
    Team("Команда", "KPI сотрудников, нагрузка и контроль активности")
}
