/*
 * The records the ready reports compute from, read through the operations client (sales receipts,
 * movement documents, client payments, stock balances, products, visits), and the row builders of
 * the tabs that the client computes itself: KPI, sales, cash, Form 910, product tax, sales-rep
 * ranking and forecast. A sale is a receipt that is not CANCELLED or an order (SALE/ORDER document,
 * not CANCELLED, not made from a receipt); a document whose type contains RETURN is a return.
 */
package kz.torvelia.core.main_utils.reports

import java.time.LocalDate
import kotlin.math.roundToLong
import kz.torvelia.core.main_utils.organization.formatTengeAmount
import kz.torvelia.core.operations.OperationClientPaymentDto
import kz.torvelia.core.operations.OperationMovementDocumentDto
import kz.torvelia.core.operations.OperationMovementDocumentItemDto
import kz.torvelia.core.operations.OperationProductDto
import kz.torvelia.core.operations.OperationSalesReceiptDto
import kz.torvelia.core.operations.OperationStockBalanceDto
import kz.torvelia.core.operations.OperationVisitDto
import kz.torvelia.core.operations.OptioOperationsApi

internal class ReadyReportData(
    val receipts: List<OperationSalesReceiptDto> = emptyList(),
    val documents: List<OperationMovementDocumentDto> = emptyList(),
    val payments: List<OperationClientPaymentDto> = emptyList(),
    val stock: List<OperationStockBalanceDto> = emptyList(),
    val products: List<OperationProductDto> = emptyList(),
    val visits: List<OperationVisitDto> = emptyList(),
    val issues: List<String> = emptyList(),
) {
    val sales: List<ReportSale> = receipts.filter { it.status != "CANCELLED" }.map {
        ReportSale(it.documentDate.take(10), it.receiptNumber, it.customerId.orEmpty(), it.customerName, it.cashierName, it.paymentMethod, it.amountTenge, it.items, false)
    } + documents.filter { it.status != "CANCELLED" && (it.type == "SALE" || it.type == "ORDER") && it.sourceReceiptId.isBlank() }.map {
        ReportSale(it.documentDate.take(10), it.number, it.counterpartyId.orEmpty(), it.counterpartyName, "", "", it.amountTenge.takeIf { a -> a != 0L } ?: it.items.sumOf(::lineAmount), it.items, true)
    }
    val returns: List<OperationMovementDocumentDto> = documents.filter { it.status != "CANCELLED" && it.type.contains("RETURN") }
}

internal class ReportSale(
    val date: String,
    val number: String,
    val customerId: String,
    val customerName: String,
    val employee: String,
    val paymentMethod: String,
    val amountTenge: Long,
    val items: List<OperationMovementDocumentItemDto>,
    val isOrder: Boolean,
)

internal fun lineAmount(item: OperationMovementDocumentItemDto): Long =
    item.amountTenge.takeIf { it != 0L } ?: (item.quantity * item.priceTenge).roundToLong()

internal fun returnAmount(document: OperationMovementDocumentDto): Long =
    document.amountTenge.takeIf { it != 0L } ?: document.items.sumOf(::lineAmount)

/** Each list that can't be read adds nothing and one line to issues, so the other tabs still show. */
internal suspend fun loadReadyReportData(api: OptioOperationsApi): ReadyReportData {
    val issues = mutableListOf<String>()
    fun <T> Result<List<T>>.orIssue(name: String): List<T> = getOrElse { issues += "$name: ${it.message.orEmpty()}"; emptyList() }
    return ReadyReportData(
        receipts = api.listSalesReceipts(limit = 500).orIssue(readyReportText("Чеки")),
        documents = api.listMovementDocuments(limit = 500, includeItems = true).orIssue(readyReportText("Документы")),
        payments = api.listClientPayments().orIssue(readyReportText("Оплаты")),
        stock = api.listStockBalances(forceRefresh = true).orIssue(readyReportText("Остатки")),
        products = api.listProducts(forceRefresh = true).orIssue(readyReportText("Товары")),
        visits = api.listVisits().orIssue(readyReportText("Визиты")),
        issues = issues,
    )
}

internal fun formatQuantity(value: Double): String =
    if (value % 1.0 == 0.0) value.toLong().toString() else "%.2f".format(value).trimEnd('0').trimEnd('.', ',')

internal fun formatReportTenge(value: Long): String = formatTengeAmount(value)

private fun inPeriod(date: String, from: String, to: String) = (from.isBlank() || date >= from) && (to.isBlank() || date <= to)

/** One row per day of the period: documents, amount and quantity of the sales matching search (number, customer, product). */
internal fun salesReportRows(data: ReadyReportData, from: String, to: String, search: String): List<SalesReportRow> =
    data.sales.filter { sale ->
        inPeriod(sale.date, from, to) && (search.isBlank() || sale.number.contains(search, true) || sale.customerName.contains(search, true) ||
            sale.items.any { it.productName.contains(search, true) })
    }.groupBy { it.date }.toSortedMap().map { (date, sales) ->
        SalesReportRow(date, sales.size, sales.sumOf { it.amountTenge }, sales.sumOf { sale -> sale.items.sumOf { it.quantity } })
    }

internal fun isCashMethod(method: String) = method.equals("CASH", ignoreCase = true)

/** Per day: receipts paid in cash (a split receipt by its parts) against card/Kaspi/bank, plus client payments by their method. */
internal fun cashReportRows(data: ReadyReportData): List<CashReportRow> {
    class Entry(val date: String, val cash: Long, val nonCash: Long)
    val entries = data.receipts.filter { it.status != "CANCELLED" }.map { receipt ->
        val cash = if (receipt.paymentParts.isNotEmpty()) receipt.paymentParts.filter { isCashMethod(it.paymentMethod) }.sumOf { it.amountTenge }
        else if (isCashMethod(receipt.paymentMethod)) receipt.amountTenge else 0L
        Entry(receipt.documentDate.take(10), cash, receipt.amountTenge - cash)
    } + data.payments.filter { it.status != "CANCELLED" }.map {
        Entry(it.paymentDate.take(10), if (isCashMethod(it.paymentMethod)) it.amountTenge else 0L, if (isCashMethod(it.paymentMethod)) 0L else it.amountTenge)
    }
    return entries.groupBy { it.date }.toSortedMap().map { (date, day) -> CashReportRow(date, day.sumOf { it.cash }, day.sumOf { it.nonCash }, day.size) }
}

/** Per customer with orders: ordered against paid; the debt of a row is floored at zero. */
internal fun debtorReportRows(data: ReadyReportData): List<DebtorReportRow> =
    data.sales.filter { it.isOrder && it.customerId.isNotBlank() }.groupBy { it.customerId }.map { (id, orders) ->
        val paid = data.payments.filter { it.status != "CANCELLED" && it.counterpartyId == id }
        DebtorReportRow(orders.first().customerName, orders.sumOf { it.amountTenge }, paid.sumOf { it.amountTenge }, orders.size)
    }.sortedByDescending { it.debtTenge }

internal fun kpiMetrics(data: ReadyReportData): List<ReportMetric> {
    val revenue = data.sales.sumOf { it.amountTenge }
    val returned = data.returns.sumOf(::returnAmount)
    val paid = data.payments.filter { it.status != "CANCELLED" }.sumOf { it.amountTenge }
    val stockValue = data.stock.sumOf { it.stockValueTenge.takeIf { v -> v > 0 } ?: (it.quantity * (it.averageCostTenge.takeIf { c -> c > 0 } ?: it.purchasePriceTenge)).roundToLong() }
    return listOf(
        ReportMetric(readyReportText("Продажи"), formatReportTenge(revenue), readyReportText("Документов: {value}", "value" to data.sales.size.toString())),
        ReportMetric(readyReportText("Возвраты"), formatReportTenge(returned), readyReportText("Документов: {value}", "value" to data.returns.size.toString())),
        ReportMetric(readyReportText("Net оборот"), formatReportTenge(revenue - returned), ""),
        ReportMetric(readyReportText("Оплаты"), formatReportTenge(paid), readyReportText("Документов: {value}", "value" to data.payments.count { it.status != "CANCELLED" }.toString())),
        ReportMetric(readyReportText("Дебиторка"), formatReportTenge(debtorReportRows(data).sumOf { it.debtTenge }), ""),
        ReportMetric(readyReportText("Стоимость"), formatReportTenge(stockValue), readyReportText("Остатки")),
    )
}

/** Form 910 check pack of the period: sales, returns (corrections) and net turnover, with the days. */
internal class Form910Draft(val grossTenge: Long, val returnsTenge: Long, val days: List<SalesReportRow>) {
    val netTenge: Long get() = grossTenge - returnsTenge
}

internal fun form910Draft(data: ReadyReportData, from: String, to: String): Form910Draft {
    val days = salesReportRows(data, from, to, "")
    return Form910Draft(days.sumOf { it.amountTenge }, data.returns.filter { inPeriod(it.documentDate.take(10), from, to) }.sumOf(::returnAmount), days)
}

/** The first day of the current half-year (Form 910 is filed per half-year). */
internal fun halfYearStart(today: LocalDate): LocalDate = LocalDate.of(today.year, if (today.monthValue <= 6) 1 else 7, 1)

internal fun productTaxRows(data: ReadyReportData): List<ProductTaxReportRow> {
    val lines = (data.receipts.flatMap { it.items } + data.documents.flatMap { it.items }).groupingBy { it.productId.orEmpty() }.eachCount()
    return data.products.map { ProductTaxReportRow(it.name, it.taxCategory, it.vatRatePercent, it.vatIncluded, lines[it.id] ?: 0) }
}

/** Orders go to the rep who visits their trade point; orders of a point no one visits stay with "Без ТП". */
internal fun salesRepRows(data: ReadyReportData): List<SalesRepRankingRow> {
    val repOf = data.visits.filter { it.counterpartyId.isNotBlank() }.associate { it.counterpartyId to it.employeeName }
    val orders = data.sales.filter { it.isOrder }.groupBy { repOf[it.customerId] ?: readyReportText("Без ТП") }
    return (data.visits.map { it.employeeName } + orders.keys).distinct().map { name ->
        val visits = data.visits.filter { it.employeeName == name }
        val mine = orders[name].orEmpty()
        SalesRepRankingRow(name, visits.size, visits.count { it.status == "COMPLETED" }, visits.count { it.status == "SKIPPED" }, mine.size, mine.sumOf { it.amountTenge })
    }.sortedByDescending { it.orderAmountTenge }
}

/** Average daily sale over the last 30 days against the stock on hand; the order suggestion covers 30 days. */
internal fun forecastRows(data: ReadyReportData, today: LocalDate): List<ForecastReportRow> {
    val since = today.minusDays(30).toString()
    val sold = data.sales.filter { it.date > since }.flatMap { it.items }.groupBy { it.productId.orEmpty() }.mapValues { (_, lines) -> lines.sumOf { it.quantity } }
    val price = data.products.associate { it.id to it.salePriceTenge }
    return data.stock.groupBy { it.productId }.map { (productId, rows) ->
        val stock = rows.sumOf { it.quantity - it.reservedQuantity }
        val perDay = (sold[productId] ?: 0.0) / 30.0
        ForecastReportRow(
            rows.first().productName, stock, perDay, if (perDay > 0) stock / perDay else 999.0,
            (perDay * 30 - stock).coerceAtLeast(0.0), (perDay * 30 * (price[productId] ?: rows.first().salePriceTenge)).roundToLong(),
        )
    }.sortedBy { it.daysLeft }
}
