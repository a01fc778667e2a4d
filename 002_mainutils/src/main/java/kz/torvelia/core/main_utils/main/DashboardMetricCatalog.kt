/*
 * Defines a fixed catalog of dashboard metrics and maps metric titles, preset key lists and
 * free-text role names back to its entries. The catalog list is the single source: the config
 * title list, the title lookup and preset expansion all scan it linearly. A caller typically picks
 * a preset with dashboardPresetForRole, then calls metrics() on it to get the catalog definitions
 * in the preset's own key order. The title list and title lookup work as a pair, since a title
 * chosen from configItems resolves back to its definition through dashboardMetricByTitle.
 */
package kz.torvelia.core.main_utils.main

/**
 * Entry order here sets the order of configItems. Keys are what presets reference and titles are
 * what the title lookup matches, so each should stay unique. Lookups return the first match, so a
 * duplicate would hide the later entry.
 */
val dashboardMetricCatalog: List<DashboardMetricDefinition> = listOf(
    DashboardMetricDefinition(
        key = "orders.active_today",
        title = "Активные заказы сегодня",
        category = DashboardMetricCategory.Orders,
        source = "orders + visits",
        defaultWidget = DashboardWidgetKind.Kpi,
        description = "Сколько заказов принято и ещё требует обработки сегодня."
    ),
    DashboardMetricDefinition(
        key = "orders.to_ship",
        title = "Заказы к отгрузке",
        category = DashboardMetricCategory.Orders,
        source = "orders + movement documents",
        defaultWidget = DashboardWidgetKind.Table,
        description = "Очередь заказов, которые нужно собрать, отгрузить или передать экспедитору."
    ),
    DashboardMetricDefinition(
        key = "orders.returns",
        title = "Возвраты клиентов",
        category = DashboardMetricCategory.Orders,
        source = "returns",
        defaultWidget = DashboardWidgetKind.Bar,
        description = "Возвраты по причинам, клиентам и торговым представителям."
    ),
    DashboardMetricDefinition(
        key = "visits.plan_fact",
        title = "План/факт визитов",
        category = DashboardMetricCategory.Visits,
        source = "visits",
        defaultWidget = DashboardWidgetKind.Donut,
        description = "Сколько точек запланировано, посещено, пропущено или завершено без заказа."
    ),
    DashboardMetricDefinition(
        key = "visits.geofence_issues",
        title = "Нарушения геометки",
        category = DashboardMetricCategory.Visits,
        source = "visits + gps",
        defaultWidget = DashboardWidgetKind.Alerts,
        description = "Визиты без корректного check-in, фото или геопозиции."
    ),
    DashboardMetricDefinition(
        key = "delivery.routes_today",
        title = "Маршруты экспедиторов сегодня",
        category = DashboardMetricCategory.Delivery,
        source = "delivery routes",
        defaultWidget = DashboardWidgetKind.Table,
        description = "Текущие рейсы, статусы доставки, возвраты и проблемные точки."
    ),
    DashboardMetricDefinition(
        key = "delivery.overdue",
        title = "Просроченные доставки",
        category = DashboardMetricCategory.Delivery,
        source = "delivery status",
        defaultWidget = DashboardWidgetKind.Alerts,
        description = "Заказы, которые должны быть доставлены, но зависли в маршруте."
    ),
    DashboardMetricDefinition(
        key = "inventory.stock_by_warehouse",
        title = "Остатки по складам",
        category = DashboardMetricCategory.Inventory,
        source = "inventory balances",
        defaultWidget = DashboardWidgetKind.Bar,
        description = "Сравнение остатков и стоимости товара по складам и филиалам."
    ),
    DashboardMetricDefinition(
        key = "inventory.low_stock",
        title = "Низкий остаток и out-of-stock",
        category = DashboardMetricCategory.Inventory,
        source = "inventory balances + reorder levels",
        defaultWidget = DashboardWidgetKind.Alerts,
        description = "SKU, которые скоро закончатся или уже недоступны для заказа."
    ),
    DashboardMetricDefinition(
        key = "finance.revenue_today",
        title = "Выручка и оплаты сегодня",
        category = DashboardMetricCategory.Finance,
        source = "orders + payments",
        defaultWidget = DashboardWidgetKind.Kpi,
        description = "Факт продаж, оплат и средний чек за день."
    ),
    DashboardMetricDefinition(
        key = "finance.cash_shift",
        title = "Кассовая смена",
        category = DashboardMetricCategory.Finance,
        source = "sales receipts",
        defaultWidget = DashboardWidgetKind.Kpi,
        description = "Открыта ли смена, сколько чеков накоплено и есть ли отмены перед закрытием."
    ),
    DashboardMetricDefinition(
        key = "finance.cash_movements",
        title = "Внесение/изъятие наличных",
        category = DashboardMetricCategory.Finance,
        source = "sales receipts + payment methods",
        defaultWidget = DashboardWidgetKind.Table,
        description = "Наличные продажи, безналичные оплаты и суммы, которые нужно сверить при изъятии."
    ),
    DashboardMetricDefinition(
        key = "finance.shift_close_ready",
        title = "Закрытие смены X/Z",
        category = DashboardMetricCategory.Finance,
        source = "sales receipts",
        defaultWidget = DashboardWidgetKind.Alerts,
        description = "Сводка для закрытия кассовой смены: выручка, наличные, безнал и средний чек."
    ),
    DashboardMetricDefinition(
        key = "finance.receivables",
        title = "Дебиторская задолженность",
        category = DashboardMetricCategory.Finance,
        source = "customers + payments",
        defaultWidget = DashboardWidgetKind.Table,
        description = "Клиенты с долгом, просрочкой и риском неплатежа."
    ),
    DashboardMetricDefinition(
        key = "team.sales_rep_ranking",
        title = "Рейтинг торговых представителей",
        category = DashboardMetricCategory.Team,
        source = "orders + visits",
        defaultWidget = DashboardWidgetKind.Bar,
        description = "Продажи, визиты, новые клиенты и выполнение маршрута по каждому ТП."
    ),
    DashboardMetricDefinition(
        key = "team.forwarder_workload",
        title = "Нагрузка экспедиторов",
        category = DashboardMetricCategory.Team,
        source = "delivery routes",
        defaultWidget = DashboardWidgetKind.Bar,
        description = "Количество доставок, возвратов и проблемных точек по экспедиторам."
    )
)

/**
 * Built once when the top-level property is initialized, in catalog order; it holds display
 * titles, not keys.
 */
val configItems: List<String> = dashboardMetricCatalog.map { it.title }

/**
 * Exact, case-sensitive title comparison by linear scan; returns null when no catalog entry
 * carries that title.
 */
fun dashboardMetricByTitle(title: String): DashboardMetricDefinition? {
    return dashboardMetricCatalog.find { it.title == title }
}

/**
 * Expands a preset's metricKeys into definitions, keeping the preset's key order rather than
 * catalog order.
 */
fun DashboardPreset.metrics(): List<DashboardMetricDefinition> {
    // Keys with no catalog entry are dropped silently by mapNotNull, and a key listed twice yields
    // the same definition twice.
    return metricKeys.mapNotNull { key ->
        dashboardMetricCatalog.find { it.key == key }
    }
}

/**
 * Maps a free-form role title to a preset by substring matching, accepting both Russian and
 * English role names.
 */
fun dashboardPresetForRole(roleTitle: String?): DashboardPreset {
    // A null role becomes an empty string, which matches no branch and falls through to Director.
    // lowercase() uses the root locale, so the matching does not depend on device locale.
    val role = roleTitle.orEmpty().lowercase()

    // Branches are tested top to bottom and the first hit wins. For example, a role containing
    // both "торгов" and "продав" resolves to SalesRepresentative before the Cashier branch is
    // reached.
    return when {
        // "тп" is compared for equality, not containment, so a title like "тп-2" misses this check
        // and relies on the substring tests that follow.
        role == "тп" ||
            role.contains("торгов") ||
            role.contains("sales_rep") ||
            role.contains("sales representative") -> {
            DashboardPreset.SalesRepresentative
        }

        // "Старший экспедитор" lowercases to "старший экспедитор", which contains "экспед" and so
        // yields Forwarder.
        role.contains("экспед") || role.contains("forwarder") -> {
            DashboardPreset.Forwarder
        }

        // Both "кассир" and "продав" lead to the Cashier preset.
        role.contains("кассир") || role.contains("продав") || role.contains("cashier") -> {
            DashboardPreset.Cashier
        }

        role.contains("бухгалтер") || role.contains("accountant") -> {
            DashboardPreset.Accountant
        }

        // Three alternative stems, one Russian and two English, select the Warehouse preset.
        role.contains("кладов") || role.contains("warehouse") || role.contains("storekeeper") -> {
            DashboardPreset.Warehouse
        }

        // Checked after every other role, so a title that also contains an earlier stem never
        // reaches Operator.
        role.contains("оператор") || role.contains("operator") -> {
            DashboardPreset.Operator
        }

        else -> {
            // Any unrecognised or blank role falls back to the Director preset.
            DashboardPreset.Director
        }
    }
}
