/*
 * Builds the dashboard's live metrics from the backend: the analytics summary, sales receipts,
 * stock balances, movement documents (orders, returns), today's visits and routes and customer
 * activity, each through its load function. A source that fails counts in failedSources and the
 * widgets it feeds get no snapshot; the others still show. Every catalog metric key maps to one
 * snapshot computed from these lists for the given day (yyyy-MM-dd).
 */
package kz.torvelia.core.main_utils.main

import java.time.LocalDate
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.operations.OperationAnalyticsSummaryDto
import kz.torvelia.core.operations.OperationCustomerActivityDto
import kz.torvelia.core.operations.OperationEmployeeRouteSummaryDto
import kz.torvelia.core.operations.OperationMovementDocumentDto
import kz.torvelia.core.operations.OperationSalesReceiptDto
import kz.torvelia.core.operations.OperationStockBalanceDto
import kz.torvelia.core.operations.OperationVisitDto
import kz.torvelia.core.operations.OptioOperationsApi

/** The lists the dashboard reads; null where the source failed. */
class DashboardSources(
    val summary: OperationAnalyticsSummaryDto?,
    val receipts: List<OperationSalesReceiptDto>?,
    val stock: List<OperationStockBalanceDto>?,
    val documents: List<OperationMovementDocumentDto>?,
    val visits: List<OperationVisitDto>?,
    val routes: List<OperationEmployeeRouteSummaryDto>?,
    val customers: List<OperationCustomerActivityDto>?,
)

/**
 * The sources load one after another, not in parallel. getOrNull turns each failure into null, so
 * one failed source never stops the rest. Only visits and routes receive today.
 */
suspend fun loadDashboardLiveMetrics(api: OptioOperationsApi, today: String): DashboardLiveMetrics {
    val sources = DashboardSources(
        summary = loadAnalyticsSummary(api).getOrNull(),
        receipts = loadSalesReceipts(api).getOrNull(),
        stock = loadStockBalances(api).getOrNull(),
        documents = loadMovementDocuments(api).getOrNull(),
        visits = loadVisits(api, today).getOrNull(),
        routes = loadEmployeeRoutes(api, today).getOrNull(),
        customers = loadCustomerActivity(api).getOrNull(),
    )
    /**
     * The count runs from 0 to 7. For example, a failed stock request and a failed visits request
     * give 2.
     */
    val failed = listOf(sources.summary, sources.receipts, sources.stock, sources.documents, sources.visits, sources.routes, sources.customers).count { it == null }
    return DashboardLiveMetrics(dashboardSnapshots(sources, today), failed)
}

/**
 * Status checks against this set are case-sensitive, while isOrder and counts ignore case.
 */
private val closedOrderStatuses = setOf("COMPLETED", "DELIVERED", "CANCELLED")
private fun OperationMovementDocumentDto.isOrder() = type.equals("SALE", ignoreCase = true) || type.equals("ORDER", ignoreCase = true)
private fun OperationSalesReceiptDto.counts() = !status.equals("CANCELLED", ignoreCase = true)
private fun money(value: Long): String = formatTengeAmount(value)

/** Snapshot per catalog metric key; a key whose source failed or holds no data has none. */
fun dashboardSnapshots(sources: DashboardSources, today: String): Map<String, DashboardMetricSnapshot> {
    // LinkedHashMap keeps the snapshots in the order they are added below.
    val snapshots = LinkedHashMap<String, DashboardMetricSnapshot>()
    // For a given today T, the list holds T-6 through T, oldest first, and feeds every seven-point
    // series. LocalDate.parse throws if today is not yyyy-MM-dd.
    val days = (6 downTo 0).map { LocalDate.parse(today).minusDays(it.toLong()).toString() }
    // Dates are matched by prefix, so a documentDate that starts with the day string counts for
    // that day. receiptsToday is null when the receipts source failed.
    val receiptsToday = sources.receipts?.filter { it.counts() && it.documentDate.startsWith(today) }
    val orders = sources.documents?.filter { it.isOrder() && it.status != "CANCELLED" }
    // Revenue of a day: receipts plus orders not already made from a receipt.
    fun revenueOf(day: String): Long =
        sources.receipts.orEmpty().filter { it.counts() && it.documentDate.startsWith(day) }.sumOf { it.amountTenge } +
            orders.orEmpty().filter { it.sourceReceiptId.isBlank() && it.documentDate.startsWith(day) }.sumOf { it.amountTenge }
    // Revenue is shown if either receipts or orders loaded; a failed one adds zero through
    // orEmpty. Orders with a sourceReceiptId are left out of both the count and the revenue, so
    // each sale is counted once. The average uses integer division, so 1000 over 3 sales gives
    // 333, and zero sales give 0.
    if (sources.receipts != null || orders != null) {
        val count = receiptsToday.orEmpty().size + orders.orEmpty().count { it.sourceReceiptId.isBlank() && it.documentDate.startsWith(today) }
        val revenue = revenueOf(today)
        snapshots["finance.revenue_today"] = DashboardMetricSnapshot(
            money(revenue),
            localizedUiText("Продаж: {count} · средний чек {average}", "Сатылым: {count} · орташа чек {average}", "Sales: {count} · average {average}", "Satış: {count} · ortalama {average}",
                "count" to count.toString(), "average" to money(if (count == 0) 0 else revenue / count)),
            series = days.map { revenueOf(it).toFloat() },
        )
    }
    if (orders != null) {
        val todays = orders.filter { it.documentDate.startsWith(today) }
        // The ratio is active over all of today's orders. For example, 3 open orders out of 4 give
        // 0.75, and no orders give 0.
        val active = todays.filter { it.status !in closedOrderStatuses }
        snapshots["orders.active_today"] = DashboardMetricSnapshot(
            active.size.toString(),
            localizedUiText("Заказов сегодня: {count} на {sum}", "Бүгінгі тапсырыстар: {count}, {sum}", "Orders today: {count} for {sum}", "Bugünkü siparişler: {count}, {sum}",
                "count" to todays.size.toString(), "sum" to money(todays.sumOf { it.amountTenge })),
            ratio = if (todays.isEmpty()) 0f else active.size.toFloat() / todays.size,
            series = days.map { day -> orders.count { it.documentDate.startsWith(day) }.toFloat() },
        )
        // Orders to ship include open orders from every date, not only today. The rows take the
        // first five in source order.
        val toShip = orders.filter { it.status !in closedOrderStatuses }
        snapshots["orders.to_ship"] = DashboardMetricSnapshot(
            toShip.size.toString(), money(toShip.sumOf { it.amountTenge }),
            rows = toShip.take(5).map { "${it.number} · ${it.counterpartyName} · ${money(it.amountTenge)}" },
        )
        // The first ten characters of the date are compared as strings with today, which orders
        // correctly for ISO yyyy-MM-dd dates. So an open order dated before today counts as
        // overdue.
        val overdue = toShip.filter { it.documentDate.take(10) < today }
        snapshots["delivery.overdue"] = DashboardMetricSnapshot(
            overdue.size.toString(), money(overdue.sumOf { it.amountTenge }),
            rows = overdue.take(5).map { "${it.number} · ${it.documentDate.take(10)} · ${it.counterpartyName}" },
        )
    }
    // Any document type containing RETURN, in any case, counts as a return. The count and sum
    // cover all dates, while the series splits the amounts over the seven days.
    sources.documents?.filter { it.type.contains("RETURN", ignoreCase = true) && it.status != "CANCELLED" }?.let { returns ->
        snapshots["orders.returns"] = DashboardMetricSnapshot(
            returns.size.toString(), money(returns.sumOf { it.amountTenge }),
            series = days.map { day -> returns.filter { it.documentDate.startsWith(day) }.sumOf { it.amountTenge }.toFloat() },
        )
    }
    // Only visits planned for today count. The snapshot exists even when none are planned, showing
    // 0 / 0 with ratio 0.
    sources.visits?.filter { it.planDate.startsWith(today) }?.let { visits ->
        val done = visits.count { it.status == "COMPLETED" }
        snapshots["visits.plan_fact"] = DashboardMetricSnapshot(
            "$done / ${visits.size}",
            localizedUiText("Пропущено: {skipped}", "Өткізіп жіберілді: {skipped}", "Skipped: {skipped}", "Atlanan: {skipped}", "skipped" to visits.count { it.status == "SKIPPED" }.toString()),
            ratio = if (visits.isEmpty()) 0f else done.toFloat() / visits.size,
        )
        // Geofence issues come from today's visits only, and the detail text is empty.
        val issues = visits.filter { it.geofenceViolation }
        snapshots["visits.geofence_issues"] = DashboardMetricSnapshot(issues.size.toString(), "", rows = issues.take(5).map { "${it.employeeName} · ${it.counterpartyName}" })
    }
    // Route snapshots are made whenever routes loaded, even from an empty list. The detail shows
    // total fact count over total plan count.
    sources.routes?.let { routes ->
        snapshots["delivery.routes_today"] = DashboardMetricSnapshot(
            routes.size.toString(), "${routes.sumOf { it.factCount }} / ${routes.sumOf { it.planCount }}",
            rows = routes.take(5).map { "${it.employeeName}: ${it.factCount} / ${it.planCount}" },
        )
        // Reps are ranked by sales fact plus ordered amount. sortedByDescending is stable, so ties
        // keep their source order. An empty list shows a dash as the leader.
        val ranked = routes.sortedByDescending { it.salesFactTenge + it.orderedTenge }
        snapshots["team.sales_rep_ranking"] = DashboardMetricSnapshot(
            ranked.firstOrNull()?.employeeName ?: "—", money(ranked.sumOf { it.salesFactTenge + it.orderedTenge }),
            series = ranked.map { (it.salesFactTenge + it.orderedTenge).toFloat() },
            rows = ranked.take(5).map { "${it.employeeName}: ${money(it.salesFactTenge + it.orderedTenge)}" },
        )
    }
    // Rows are grouped by warehouse name, or by warehouse id when the name is blank. Warehouses
    // keep the order in which they first appear.
    sources.stock?.let { stock ->
        val byWarehouse = stock.groupBy { it.warehouseName.ifBlank { it.warehouseId } }.mapValues { (_, rows) -> rows.sumOf { it.stockValueTenge } }
        snapshots["inventory.stock_by_warehouse"] = DashboardMetricSnapshot(
            money(byWarehouse.values.sum()),
            localizedUiText("Складов: {count}", "Қоймалар: {count}", "Warehouses: {count}", "Depolar: {count}", "count" to byWarehouse.size.toString()),
            series = byWarehouse.values.map { it.toFloat() },
            rows = byWarehouse.map { (name, value) -> "$name: ${money(value)}" },
        )
        // A row is low when flagged lowStock or when available quantity is at or below its
        // minimum. The detail counts only rows with nothing available, and the ratio is taken over
        // all stock rows.
        val low = stock.filter { it.lowStock || it.availableQuantity <= it.minStock }
        snapshots["inventory.low_stock"] = DashboardMetricSnapshot(
            low.size.toString(),
            localizedUiText("Нет в наличии: {count}", "Қолда жоқ: {count}", "Out of stock: {count}", "Stokta yok: {count}", "count" to low.count { it.availableQuantity <= 0.0 }.toString()),
            ratio = if (stock.isEmpty()) 0f else low.size.toFloat() / stock.size,
            rows = low.take(5).map { "${it.productName} · ${it.availableQuantity.toLong()} ${it.unit}" },
        )
    }
    // These three cash snapshots exist only when receipts loaded. They use today's receipts that
    // are not cancelled.
    receiptsToday?.let { receipts ->
        val revenue = receipts.sumOf { it.amountTenge }
        // A receipt with payment parts contributes each part under its own method. A receipt
        // without parts counts as one part for its full amount under its own paymentMethod.
        val byMethod = receipts.flatMap { receipt -> receipt.paymentParts.ifEmpty { listOf(kz.torvelia.core.operations.OperationSalesPaymentPartDto(receipt.paymentMethod, receipt.amountTenge)) } }
            .groupBy { it.paymentMethod }.mapValues { (_, parts) -> parts.sumOf { it.amountTenge } }
        // Cash is matched ignoring case, but byMethod keeps the original keys, so "cash" and
        // "CASH" show as separate rows while both count as cash.
        val cash = byMethod.filterKeys { it.equals("CASH", ignoreCase = true) }.values.sum()
        // The shift count is the number of distinct non-blank shiftId values among today's
        // receipts.
        snapshots["finance.cash_shift"] = DashboardMetricSnapshot(
            receipts.size.toString(),
            localizedUiText("Смен: {shifts} · выручка {revenue}", "Ауысымдар: {shifts} · түсім {revenue}", "Shifts: {shifts} · revenue {revenue}", "Vardiya: {shifts} · ciro {revenue}",
                "shifts" to receipts.map { it.shiftId }.filter { it.isNotBlank() }.distinct().size.toString(), "revenue" to money(revenue)),
        )
        // The value is the cash total; the detail is everything else, revenue minus cash.
        snapshots["finance.cash_movements"] = DashboardMetricSnapshot(money(cash), money(revenue - cash), rows = byMethod.map { (method, sum) -> "$method: ${money(sum)}" })
        snapshots["finance.shift_close_ready"] = DashboardMetricSnapshot(
            money(revenue), "",
            rows = listOf(
                localizedUiText("Наличные: {sum}", "Қолма-қол: {sum}", "Cash: {sum}", "Nakit: {sum}", "sum" to money(cash)),
                localizedUiText("Безнал: {sum}", "Қолма-қолсыз: {sum}", "Non-cash: {sum}", "Nakitsiz: {sum}", "sum" to money(revenue - cash)),
                localizedUiText("Средний чек: {sum}", "Орташа чек: {sum}", "Average receipt: {sum}", "Ortalama fiş: {sum}", "sum" to money(if (receipts.isEmpty()) 0 else revenue / receipts.size)),
            ),
        )
    }
    // The total comes from the summary's executive outstanding debt when present, otherwise from
    // the sum of customer debts. Overdue falls back to 0, and the rows list the five largest
    // debtors.
    if (sources.customers != null || sources.summary != null) {
        val debtors = sources.customers.orEmpty().filter { it.outstandingDebtTenge > 0 }.sortedByDescending { it.outstandingDebtTenge }
        val total = sources.summary?.executive?.outstandingDebtTenge ?: debtors.sumOf { it.outstandingDebtTenge }
        snapshots["finance.receivables"] = DashboardMetricSnapshot(
            money(total),
            localizedUiText("Просрочено: {sum}", "Мерзімі өткен: {sum}", "Overdue: {sum}", "Vadesi geçmiş: {sum}", "sum" to money(sources.summary?.executive?.overdueDebtTenge ?: 0)),
            rows = debtors.take(5).map { "${it.customerName}: ${money(it.outstandingDebtTenge)}" },
        )
    }
    // Keys whose source failed are absent, and the dashboard then shows no data for those widgets.
    return snapshots
}
