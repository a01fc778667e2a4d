/*
 * Role-based dashboard layouts: each entry names a role in Russian, gives a subtitle and lists the
 * metric keys that role sees. Keys are plain strings in "category.name" form, so the compiler does
 * not check them against any DashboardMetricDefinition key, and a renamed metric must be updated
 * here by hand. One key may appear in several presets; for example, "orders.active_today" appears
 * in four of them.
 */
package kz.torvelia.core.main_utils.main

enum class DashboardPreset(
    val title: String,
    val subtitle: String,
    val metricKeys: List<String>
) {
    Director(
        title = "Директор",
        subtitle = "Выручка, заказы, визиты, долг и риски бизнеса",
        metricKeys = listOf(
            "finance.revenue_today",
            "orders.active_today",
            "visits.plan_fact",
            "finance.receivables",
            "inventory.low_stock",
            "delivery.overdue"
        )
    ),
    Operator(
        title = "Оператор",
        subtitle = "Очереди заказов, отгрузка, склад и проблемы дня",
        metricKeys = listOf(
            "orders.active_today",
            "orders.to_ship",
            "inventory.stock_by_warehouse",
            "inventory.low_stock",
            "delivery.routes_today",
            "delivery.overdue"
        )
    ),
    SalesRepresentative(
        title = "ТП",
        subtitle = "Маршрут, визиты, заказы и клиентская активность",
        metricKeys = listOf(
            "visits.plan_fact",
            "orders.active_today",
            "team.sales_rep_ranking",
            "visits.geofence_issues"
        )
    ),
    Forwarder(
        title = "Экспедитор",
        subtitle = "Рейс, доставки, возвраты и проблемные точки",
        metricKeys = listOf(
            "delivery.routes_today",
            "delivery.overdue",
            "orders.to_ship",
            "team.forwarder_workload"
        )
    ),
    /**
     * Cashier mixes finance keys with "orders.active_today" and "inventory.low_stock", unlike
     * Accountant, whose keys are all finance.
     */
    Cashier(
        title = "Кассир",
        subtitle = "Смена, выручка, наличные и готовность к закрытию",
        metricKeys = listOf(
            "finance.cash_shift",
            "finance.revenue_today",
            "finance.cash_movements",
            "finance.shift_close_ready",
            "orders.active_today",
            "inventory.low_stock"
        )
    ),
    Accountant(
        title = "Бухгалтер",
        subtitle = "Оплаты, дебиторка, касса и налоговая готовность",
        metricKeys = listOf(
            "finance.revenue_today",
            "finance.receivables",
            "finance.cash_movements",
            "finance.cash_shift",
            "finance.shift_close_ready"
        )
    ),
    /**
     * Smallest preset: three keys, two from inventory plus "orders.to_ship".
     */
    Warehouse(
        title = "Кладовщик",
        subtitle = "Остатки, движения и дефицит по складу",
        metricKeys = listOf(
            "inventory.stock_by_warehouse",
            "inventory.low_stock",
            "orders.to_ship"
        )
    )
}
