/*
 * Derives mobile distribution navigation from a user profile. It produces role-based primary menu
 * ids, a catalogue access check, manager metric keys and a map from metric keys to navigation
 * callbacks. The manager metric keys also appear among the link map's keys.
 */
package kz.torvelia.core.presentation

import kz.torvelia.core.access.OptioRoleKind
import kz.torvelia.core.access.hasOptioPermission
import kz.torvelia.core.access.optioRoleKind
import kz.torvelia.core.utils.model.data.UserProfile

/**
 * Roles without their own branch fall through to the default list, and each list keeps a fixed
 * order.
 */
fun distributionMobilePrimaryMenuIds(role: OptioRoleKind): List<String> =
    when (role) {
        OptioRoleKind.SalesRepresentative -> listOf("vs", "tp", "or", "ct")
        OptioRoleKind.Forwarder -> listOf("dl", "ds", "or")
        OptioRoleKind.Warehouse -> listOf("iv", "pc", "gm", "wh")
        OptioRoleKind.Owner, OptioRoleKind.Admin, OptioRoleKind.Supervisor -> listOf("db", "or", "dl", "em")
        else -> listOf("db", "or", "wh", "gm")
    }

/**
 * Any one of the five permissions is enough, and the checks stop at the first match.
 */
fun UserProfile.canOpenMobileDistributionCatalogue(): Boolean =
    hasOptioPermission("order_catalog.read") ||
        hasOptioPermission("inventory.view") ||
        hasOptioPermission("orders.view") ||
        hasOptioPermission("orders.create") ||
        hasOptioPermission("sales.view")

fun UserProfile.isDistributionMobileManager(): Boolean =
    when (optioRoleKind()) {
        OptioRoleKind.Owner,
        OptioRoleKind.Admin,
        OptioRoleKind.Supervisor,
        -> true
        else -> false
    }

fun UserProfile.distributionMobileManagerMetrics(): List<String> = buildList {
    // A non-manager always gets an empty list. Because the ranking check sits inside the
    // routes.view check, a manager with employees.view but not routes.view also gets nothing.
    if (isDistributionMobileManager()) {
        if (hasOptioPermission("routes.view")) {
            add("delivery.routes_today")
            if (hasOptioPermission("employees.view")) {
                add("team.sales_rep_ranking")
            }
        }
    }
}

fun UserProfile.distributionMetricLinks(
    reportBuilderEnabled: Boolean,
    onNavigate: (Screen) -> Unit,
): Map<String, () -> Unit> = buildMap {
    // Only screens the user may open; the report builder also needs its feature flag.
    fun add(key: String, screen: Screen) {
        // With reportBuilderEnabled false, finance.revenue_today is skipped even if ReportBuilder
        // is permitted. Refused keys are left out rather than mapped to a no-op.
        if (canOpenDistributorScreen(screen) && (screen != Screen.ReportBuilder || reportBuilderEnabled)) {
            put(key) { onNavigate(screen) }
        }
    }
    // Several keys share one screen, and each becomes a separate entry whose callback captures its
    // own screen.
    add("orders.active_today", Screen.Orders)
    add("orders.to_ship", Screen.Orders)
    add("orders.returns", Screen.Orders)
    add("delivery.routes_today", Screen.Delivery)
    add("delivery.overdue", Screen.Delivery)
    add("team.sales_rep_ranking", Screen.Employees)
    add("team.forwarder_workload", Screen.Employees)
    add("visits.plan_fact", Screen.Route)
    add("finance.receivables", Screen.Partners)
    add("finance.revenue_today", Screen.ReportBuilder)
    add("inventory.low_stock", Screen.Inventory)
    add("inventory.stock_by_warehouse", Screen.Inventory)
}
