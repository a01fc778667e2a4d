// Stand-in for the program's backend (the real server can't be had): analytics, the advanced report and the business assistant.
/*
 * GET /api/analytics/summary (OperationAnalyticsSummaryDto: executive, retail and distributor
 * blocks, customer activity), GET /api/analytics/customer-activity, GET /api/analytics/advanced
 * [?periodFrom&periodTo&branchId] (AdvancedAnalyticsReport; a date not yyyy-MM-dd or a period that
 * ends before it starts answers 400), GET /api/analytics/advanced/export[...&format=xlsx|pdf] (the
 * same report as a file) and GET /api/intelligence?query=NAME (IntelligenceReport for the last 30
 * days). Nothing here is stored: every figure is computed on each call from the organization's
 * records that other route files keep, read as JsonObject in the field names of their DTOs:
 *   products (OperationProductDto), salesReceipts (OperationSalesReceiptDto), movementDocuments
 *   (OperationMovementDocumentDto; type SALE/ORDER are orders, a type containing RETURN a return),
 *   stockBalances (OperationStockBalanceDto), visits (OperationVisitDto), counterparties
 *   (OperationCounterpartyDto), clientPayments (OperationClientPaymentDto).
 * A table that no route file fills yet simply adds nothing. A sale is a receipt that isn't
 * CANCELLED or an order (not CANCELLED, not made from a receipt); a customer's debt is their orders
 * less their payments, overdue past the counterparty's payment term.
 */
package kz.torvelia.stub

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.response.respond
import io.ktor.server.response.respondBytes
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import java.io.ByteArrayOutputStream
import java.time.LocalDate
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.math.roundToLong
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.add
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

internal fun JsonObject.str(key: String): String = (this[key] as? JsonPrimitive)?.contentOrNull.orEmpty()
internal fun JsonObject.num(key: String): Double = (this[key] as? JsonPrimitive)?.doubleOrNull ?: 0.0
internal fun JsonObject.objects(key: String): List<JsonObject> = (this[key] as? JsonArray)?.filterIsInstance<JsonObject>().orEmpty()
internal fun JsonObject.day(): String = (str("documentDate").ifBlank { str("paymentDate") }).take(10)

internal class SaleLine(val productId: String, val name: String, val quantity: Double, val amount: Long)

internal class Sale(
    val date: String, val amount: Long, val customerId: String, val customerName: String, val employee: String,
    val channel: String, val branchId: String, val lines: List<SaleLine>, val isOrder: Boolean,
)

/** The organization's records as the figures need them, read once under the lock. */
internal class OrgFacts(stub: StubBackend, organizationId: String) {
    private fun table(stub: StubBackend, organizationId: String, name: String): List<JsonObject> =
        stub.store(organizationId).table<Any>(name).values.filterIsInstance<JsonObject>()

    val products: Map<String, JsonObject>
    val sales: List<Sale>
    val returns: List<JsonObject>
    val stock: List<JsonObject>
    val visits: List<JsonObject>
    val counterparties: Map<String, JsonObject>
    val payments: List<JsonObject>

    init {
        val data = stub.locked {
            listOf("products", "salesReceipts", "movementDocuments", "stockBalances", "visits", "counterparties", "clientPayments")
                .associateWith { table(stub, organizationId, it) }
        }
        products = data.getValue("products").associateBy { it.str("id") }
        visits = data.getValue("visits")
        val visitEmployee = visits.associate { it.str("id") to it.str("employeeName") }
        fun lines(record: JsonObject) = record.objects("items").map {
            SaleLine(it.str("productId"), it.str("productName"), it.num("quantity"), it.num("amountTenge").toLong().takeIf { a -> a != 0L } ?: (it.num("quantity") * it.num("priceTenge")).roundToLong())
        }
        val receipts = data.getValue("salesReceipts").filter { it.str("status") != "CANCELLED" }.map {
            Sale(it.day(), it.num("amountTenge").toLong(), it.str("customerId"), it.str("customerName"), it.str("cashierName"), "RETAIL", it.str("branchId"), lines(it), false)
        }
        val documents = data.getValue("movementDocuments").filter { it.str("status") != "CANCELLED" }
        // An order without amountTenge is worth its lines.
        val orders = documents.filter { (it.str("type") == "SALE" || it.str("type") == "ORDER") && it.str("sourceReceiptId").isBlank() }.map {
            Sale(
                it.day(), it.num("amountTenge").toLong().takeIf { amount -> amount != 0L } ?: lines(it).sumOf { line -> line.amount }, it.str("counterpartyId"), it.str("counterpartyName"), visitEmployee[it.str("sourceVisitId")].orEmpty(),
                it.str("orderChannel").ifBlank { "ORDER" }, it.str("branchId"), lines(it), true,
            )
        }
        sales = receipts + orders
        returns = documents.filter { it.str("type").contains("RETURN") }
        stock = data.getValue("stockBalances")
        counterparties = data.getValue("counterparties").associateBy { it.str("id") }
        payments = data.getValue("clientPayments").filter { it.str("status") != "CANCELLED" }
    }

    fun purchasePrice(productId: String): Double = products[productId]?.num("purchasePriceTenge") ?: 0.0

    /** Gross profit of the sales; null when no sold product has a purchase price. */
    fun grossProfit(sales: List<Sale>): Long? = grossProfitOf(sales.flatMap { it.lines })

    fun grossProfitOf(lines: List<SaleLine>): Long? {
        val priced = lines.filter { purchasePrice(it.productId) > 0 }
        return if (priced.isEmpty()) null else priced.sumOf { it.amount - (it.quantity * purchasePrice(it.productId)).roundToLong() }
    }

    fun stockValue(): Long = stock.sumOf { row ->
        val cost = row.num("averageCostTenge").takeIf { it > 0 } ?: row.num("purchasePriceTenge").takeIf { it > 0 } ?: purchasePrice(row.str("productId"))
        (row.num("quantity") * cost).roundToLong()
    }

    fun lowStock(): List<JsonObject> = stock.filter { row ->
        val minimum = row.num("minStock").takeIf { it > 0 } ?: products[row.str("productId")]?.num("minStock") ?: 0.0
        row["lowStock"]?.toString() == "true" || row.num("quantity") - row.num("reservedQuantity") <= minimum
    }

    class Debt(val customerId: String, val name: String, val outstanding: Long, val overdue: Long)

    /** Orders on credit less payments, per customer; the part older than the payment term is overdue. */
    fun debts(today: LocalDate): List<Debt> = sales.filter { it.isOrder && it.customerId.isNotBlank() }.groupBy { it.customerId }.mapNotNull { (id, orders) ->
        val paid = payments.filter { it.str("counterpartyId") == id }.sumOf { it.num("amountTenge").toLong() }
        val outstanding = orders.sumOf { it.amount } - paid
        if (outstanding <= 0) return@mapNotNull null
        val term = counterparties[id]?.num("paymentTermDays")?.toLong() ?: 0L
        val dueBefore = today.minusDays(term).toString()
        val overdue = (orders.filter { it.date < dueBefore }.sumOf { it.amount } - paid).coerceIn(0, outstanding)
        Debt(id, counterparties[id]?.str("name") ?: orders.first().customerName, outstanding, overdue)
    }.sortedByDescending { it.outstanding }
}

private fun StubBackend.facts(session: StubSession) = OrgFacts(this, session.organizationId)

private fun customerActivity(facts: OrgFacts, today: LocalDate): JsonArray {
    val debts = facts.debts(today).associateBy { it.customerId }
    val ids = (facts.counterparties.keys + facts.sales.map { it.customerId }.filter { it.isNotBlank() }).distinct()
    return buildJsonArray {
        ids.forEach { id ->
            val sales = facts.sales.filter { it.customerId == id }
            val payments = facts.payments.filter { it.str("counterpartyId") == id }
            val visits = facts.visits.filter { it.str("counterpartyId") == id }
            val debt = debts[id]
            addJsonObject {
                put("customerId", id)
                put("customerName", facts.counterparties[id]?.str("name") ?: sales.first().customerName)
                put("receiptCount", sales.size)
                put("totalSalesTenge", sales.sumOf { it.amount })
                put("paymentCount", payments.size)
                put("totalPaidTenge", payments.sumOf { it.num("amountTenge").toLong() })
                put("outstandingDebtTenge", debt?.outstanding ?: 0)
                sales.maxOfOrNull { it.date }?.let { put("lastSaleAt", LocalDate.parse(it).toEpochDay() * 86_400_000) }
                put("openVisits", visits.count { it.str("status") in setOf("PLANNED", "STARTED") })
                put("skippedVisits", visits.count { it.str("status") == "SKIPPED" })
                put("riskLabel", when { (debt?.overdue ?: 0) > 0 -> "OVERDUE"; debt != null -> "DEBT"; else -> "OK" })
                put("overdueDebt", (debt?.overdue ?: 0) > 0)
            }
        }
    }
}

private fun summary(facts: OrgFacts, today: LocalDate): JsonObject {
    val receipts = facts.sales.filter { !it.isOrder }
    val orders = facts.sales.filter { it.isOrder }
    val debts = facts.debts(today)
    val visitsToday = facts.visits.filter { it.str("planDate").startsWith(today.toString()) }
    return buildJsonObject {
        putJsonObject("executive") {
            put("revenueTenge", facts.sales.sumOf { it.amount })
            facts.grossProfit(facts.sales)?.let { put("grossMarginTenge", it) }
            put("stockValueTenge", facts.stockValue())
            put("customerCount", (facts.counterparties.keys + facts.sales.map { it.customerId }.filter { it.isNotBlank() }).distinct().size)
            put("outstandingDebtTenge", debts.sumOf { it.outstanding })
            put("overdueDebtTenge", debts.sumOf { it.overdue })
            put("lowStockSkuCount", facts.lowStock().size)
        }
        putJsonObject("retail") {
            put("receiptCount", receipts.size)
            put("revenueTenge", receipts.sumOf { it.amount })
            put("averageReceiptTenge", if (receipts.isEmpty()) 0 else receipts.sumOf { it.amount } / receipts.size)
            put("lowStockSkuCount", facts.lowStock().size)
        }
        putJsonObject("distributor") {
            put("visitPlanCount", visitsToday.size)
            put("visitFactCount", visitsToday.count { it.str("status") == "COMPLETED" })
            put("skippedVisitCount", visitsToday.count { it.str("status") == "SKIPPED" })
            put("orderCount", orders.size)
            put("orderedTenge", orders.sumOf { it.amount })
            put("salesFactTenge", facts.sales.sumOf { it.amount })
        }
        put("customerActivity", customerActivity(facts, today))
    }
}

private fun ApplicationCall.date(name: String, default: LocalDate): LocalDate {
    val text = request.queryParameters[name]?.takeIf { it.isNotBlank() } ?: return default
    return runCatching { LocalDate.parse(text) }.getOrNull()
        ?: stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "Дата «$text» должна быть в виде ГГГГ-ММ-ДД")
}

private fun totalsOf(facts: OrgFacts, sales: List<Sale>, visits: List<JsonObject>, returned: Long) = buildJsonObject {
    // Nullable fields are sent even when empty: the report's classes have no defaults for them.
    put("revenue", sales.sumOf { it.amount })
    put("grossProfit", facts.grossProfit(sales))
    put("returnedRevenue", returned)
    put("orderCount", sales.size)
    put("orderedAmount", sales.filter { it.isOrder }.sumOf { it.amount })
    put("averageOrder", if (sales.isEmpty()) null else sales.sumOf { it.amount } / sales.size)
    val completed = visits.count { it.str("status") == "COMPLETED" }
    val converted = visits.count { it.str("sourceOrderId").isNotBlank() || it.num("orderAmountTenge") > 0 }
    put("plannedVisits", visits.size)
    put("completedVisits", completed)
    put("convertedVisits", converted)
    put("conversionPercent", if (completed > 0) converted * 100.0 / completed else null)
}

private fun dimension(rows: Map<String, List<Sale>>, facts: OrgFacts, name: (String) -> String) = buildJsonArray {
    rows.entries.sortedByDescending { (_, sales) -> sales.sumOf { it.amount } }.forEach { (id, sales) ->
        addJsonObject {
            put("id", id); put("name", name(id)); put("revenue", sales.sumOf { it.amount }); put("grossProfit", facts.grossProfit(sales))
        }
    }
}

/** AdvancedAnalyticsReport of the period, over the whole business or one branch's sales. */
private fun advancedReport(stub: StubBackend, session: StubSession, from: LocalDate, to: LocalDate, branchId: String?): JsonObject {
    val facts = stub.facts(session)
    val user = stub.users[session.userId]
    val inPeriod = { day: String -> day.isNotBlank() && day >= from.toString() && day <= to.toString() }
    val sales = facts.sales.filter { inPeriod(it.date) && (branchId == null || it.branchId == branchId) }
    val visits = facts.visits.filter { inPeriod(it.str("planDate").take(10)) }
    val returned = facts.returns.filter { inPeriod(it.day()) }.sumOf { it.num("amountTenge").toLong() }
    val productSales = sales.flatMap { it.lines }.groupBy { it.productId.ifBlank { it.name } }
    val ranked = productSales.mapValues { (_, lines) -> lines.sumOf { it.amount } }.entries.sortedByDescending { it.value }
    val total = ranked.sumOf { it.value }.coerceAtLeast(1)
    var running = 0L
    val abc = ranked.associate { (id, revenue) -> running += revenue; id to when { running * 100 <= total * 80 -> "A"; running * 100 <= total * 95 -> "B"; else -> "C" } }
    val debts = facts.debts(to)
    return buildJsonObject {
        put("periodFrom", from.toString()); put("periodTo", to.toString()); put("branchId", branchId)
        put("module", stub.organizations[session.organizationId]?.module.orEmpty())
        put("ownOnly", user?.kind == "SALES_REP")
        put("canPlan", user?.kind in managingKinds)
        put("totals", totalsOf(facts, sales, visits, returned))
        putJsonArray("branches") { stub.branchesOf(session.organizationId).forEach { addJsonObject { put("id", it.id); put("name", it.name) } } }
        putJsonArray("employees") { stub.usersOf(session.organizationId).forEach { addJsonObject { put("id", it.id); put("name", it.fullName) } } }
        putJsonArray("ranking") {
            sales.filter { it.employee.isNotBlank() }.groupBy { it.employee }.entries.sortedByDescending { (_, s) -> s.sumOf { it.amount } }.forEach { (name, own) ->
                addJsonObject { put("id", name); put("name", name); put("totals", totalsOf(facts, own, visits.filter { it.str("employeeName") == name }, 0)) }
            }
        }
        put("customers", dimension(sales.filter { it.customerId.isNotBlank() }.groupBy { it.customerId }, facts) { id -> sales.first { it.customerId == id }.customerName })
        val categoryOf = { line: SaleLine -> facts.products[line.productId]?.str("category")?.ifBlank { null } ?: "Без категории" }
        putJsonArray("categories") {
            sales.flatMap { it.lines }.groupBy(categoryOf).entries.sortedByDescending { (_, l) -> l.sumOf { it.amount } }.forEach { (name, lines) ->
                addJsonObject { put("id", name); put("name", name); put("revenue", lines.sumOf { it.amount }); put("grossProfit", facts.grossProfitOf(lines)) }
            }
        }
        put("channels", dimension(sales.groupBy { it.channel }, facts) { it })
        putJsonArray("products") {
            ranked.forEach { (id, revenue) ->
                val lines = productSales.getValue(id)
                val onHand = facts.stock.filter { it.str("productId") == id }.sumOf { it.num("quantity") }
                addJsonObject {
                    put("id", id); put("name", facts.products[id]?.str("name") ?: lines.first().name); put("category", categoryOf(lines.first()))
                    put("revenue", revenue); put("grossProfit", facts.grossProfitOf(lines))
                    put("abc", abc[id]); put("xyz", null as String?); put("stockOnHand", onHand); put("turnover", null as Double?)
                    put("deadStock", onHand > 0 && revenue == 0L)
                    put("lastSaleDate", sales.filter { s -> s.lines.any { it.productId == id } }.maxOf { it.date })
                }
            }
        }
        putJsonObject("overdue") {
            put("asOf", to.toString()); put("total", debts.sumOf { it.overdue })
            putJsonArray("customers") { debts.forEach { addJsonObject { put("id", it.customerId); put("name", it.name); put("outstanding", it.outstanding); put("overdue", it.overdue) } } }
        }
        putJsonArray("days") {
            sales.groupBy { it.date }.toSortedMap().forEach { (date, day) -> addJsonObject { put("date", date); put("revenue", day.sumOf { it.amount }); put("grossProfit", facts.grossProfit(day)) } }
        }
    }
}

/** The report as rows of cells: totals, then the customer, category, channel and product breakdowns and the days. */
private fun reportRows(report: JsonObject): List<List<String>> {
    val totals = report.getValue("totals").jsonObject
    val rows = mutableListOf(listOf("Период", "${report.str("periodFrom")} — ${report.str("periodTo")}"))
    listOf("revenue" to "Выручка", "grossProfit" to "Валовая прибыль", "returnedRevenue" to "Возвраты", "orderCount" to "Продаж", "averageOrder" to "Средний заказ")
        .forEach { (key, label) -> rows += listOf(label, totals.str(key).ifBlank { "—" }) }
    listOf("customers" to "Клиенты", "categories" to "Категории", "channels" to "Каналы", "products" to "Товары").forEach { (key, label) ->
        rows += listOf(label, "Выручка")
        report.objects(key).forEach { rows += listOf(it.str("name"), it.str("revenue")) }
    }
    rows += listOf("День", "Выручка")
    report.objects("days").forEach { rows += listOf(it.str("date"), it.str("revenue")) }
    return rows
}

private fun xml(text: String) = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

/** A one-sheet xlsx workbook with the rows as inline strings. */
internal fun xlsx(rows: List<List<String>>): ByteArray {
    val sheet = rows.joinToString("") { row -> "<row>" + row.joinToString("") { "<c t=\"inlineStr\"><is><t>${xml(it)}</t></is></c>" } + "</row>" }
    val files = linkedMapOf(
        "[Content_Types].xml" to """<?xml version="1.0" encoding="UTF-8"?><Types xmlns="http://schemas.openxmlformats.org/package/2006/content-types"><Default Extension="rels" ContentType="application/vnd.openxmlformats-package.relationships+xml"/><Default Extension="xml" ContentType="application/xml"/><Override PartName="/xl/workbook.xml" ContentType="application/vnd.openxmlformats-officedocument.spreadsheetml.sheet.main+xml"/><Override PartName="/xl/worksheets/sheet1.xml" ContentType="application/vnd.openxmlformats-officedocument.spreadsheetml.worksheet+xml"/></Types>""",
        "_rels/.rels" to """<?xml version="1.0" encoding="UTF-8"?><Relationships xmlns="http://schemas.openxmlformats.org/package/2006/relationships"><Relationship Id="rId1" Type="http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument" Target="xl/workbook.xml"/></Relationships>""",
        "xl/workbook.xml" to """<?xml version="1.0" encoding="UTF-8"?><workbook xmlns="http://schemas.openxmlformats.org/spreadsheetml/2006/main" xmlns:r="http://schemas.openxmlformats.org/officeDocument/2006/relationships"><sheets><sheet name="Analytics" sheetId="1" r:id="rId1"/></sheets></workbook>""",
        "xl/_rels/workbook.xml.rels" to """<?xml version="1.0" encoding="UTF-8"?><Relationships xmlns="http://schemas.openxmlformats.org/package/2006/relationships"><Relationship Id="rId1" Type="http://schemas.openxmlformats.org/officeDocument/2006/relationships/worksheet" Target="worksheets/sheet1.xml"/></Relationships>""",
        "xl/worksheets/sheet1.xml" to """<?xml version="1.0" encoding="UTF-8"?><worksheet xmlns="http://schemas.openxmlformats.org/spreadsheetml/2006/main"><sheetData>$sheet</sheetData></worksheet>""",
    )
    val out = ByteArrayOutputStream()
    ZipOutputStream(out).use { zip -> files.forEach { (name, text) -> zip.putNextEntry(ZipEntry(name)); zip.write(text.encodeToByteArray()); zip.closeEntry() } }
    return out.toByteArray()
}

private const val CYRILLIC = "абвгдеёжзийклмнопрстуфхцчшщъыьэюяәғқңөұүһі"
private val LATIN = "a b v g d e e zh z i y k l m n o p r s t u f kh ts ch sh sch - y - e yu ya a g q n o u u h i".split(" ")

/** Latin letters for the standard PDF font, which has no Cyrillic. */
private fun latin(text: String) = text.map { c ->
    val i = CYRILLIC.indexOf(c.lowercaseChar())
    when {
        i >= 0 -> LATIN[i].replace("-", "").let { if (c.isUpperCase()) it.replaceFirstChar(Char::uppercase) else it }
        c.code < 128 -> c.toString()
        else -> "?"
    }
}.joinToString("")

/** A PDF of the rows, 48 lines a page, in Helvetica. */
internal fun pdf(rows: List<List<String>>): ByteArray {
    val pages = rows.map { latin(it.joinToString("   ")).replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)") }.chunked(48).ifEmpty { listOf(emptyList()) }
    val objects = mutableListOf("<< /Type /Catalog /Pages 2 0 R >>", "", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>")
    val kids = pages.map { lines ->
        val stream = "BT /F1 10 Tf 40 800 Td 14 TL " + lines.joinToString(" ") { "($it) '" } + " ET"
        objects += "<< /Length ${stream.length} >>\nstream\n$stream\nendstream"
        objects += "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents ${objects.size} 0 R >>"
        "${objects.size} 0 R"
    }
    objects[1] = "<< /Type /Pages /Kids [${kids.joinToString(" ")}] /Count ${kids.size} >>"
    val out = StringBuilder("%PDF-1.4\n")
    val offsets = objects.mapIndexed { i, body -> out.length.also { out.append("${i + 1} 0 obj\n$body\nendobj\n") } }
    val xref = out.length
    out.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
    offsets.forEach { out.append(String.format("%010d 00000 n \n", it)) }
    out.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
    return out.toString().encodeToByteArray()
}

private fun insight(kind: String, title: String, reason: String, from: LocalDate, to: LocalDate, metrics: List<Triple<String, Double, String>> = emptyList(), action: String? = null, forecastThrough: String? = null) =
    buildJsonObject {
        put("kind", kind); put("title", title); put("reason", reason); put("periodFrom", from.toString()); put("periodTo", to.toString())
        putJsonArray("metrics") { metrics.forEach { (label, value, unit) -> addJsonObject { put("label", label); put("value", value); put("unit", unit) } } }
        action?.let { put("action", it) }
        forecastThrough?.let { put("forecastThrough", it) }
    }

/** The assistant's insights for one query over the 30 days up to today, from the same records as the reports. */
private fun intelligence(stub: StubBackend, session: StubSession, query: String, today: LocalDate): JsonObject {
    val facts = stub.facts(session)
    val from = today.minusDays(29)
    val sales = facts.sales.filter { it.date >= from.toString() && it.date <= today.toString() }
    val revenue = sales.sumOf { it.amount }.toDouble()
    val byDay = sales.groupBy { it.date }.mapValues { (_, s) -> s.sumOf { it.amount }.toDouble() }
    val average = if (byDay.isEmpty()) 0.0 else byDay.values.sum() / byDay.size
    val insights = mutableListOf<JsonElement>()
    when (query) {
        "DAILY" -> {
            val todays = byDay[today.toString()] ?: 0.0
            if (sales.isNotEmpty()) insights += insight(if (todays < average) "ATTENTION" else "OBSERVATION", "Выручка сегодня", "Сегодня ${todays.toLong()} ₸ при среднем дне ${average.toLong()} ₸ за 30 дней.", today, today,
                listOf(Triple("Сегодня", todays, "TENGE"), Triple("Средний день", average, "TENGE"), Triple("Продаж сегодня", sales.count { it.date == today.toString() }.toDouble(), "COUNT")))
            facts.lowStock().takeIf { it.isNotEmpty() }?.let { low ->
                insights += insight("ATTENTION", "Низкий остаток", "${low.size} позиций на минимуме или ниже.", today, today, listOf(Triple("Позиций", low.size.toDouble(), "COUNT")), "Закажите: " + low.take(3).joinToString { it.str("productName") })
            }
        }
        "SALES" -> sales.flatMap { it.lines }.groupBy { it.productId.ifBlank { it.name } }.maxByOrNull { (_, l) -> l.sumOf { it.amount } }?.let { (_, lines) ->
            insights += insight("OBSERVATION", "Лидер продаж: ${lines.first().name}", "Больше всего выручки за 30 дней.", from, today,
                listOf(Triple("Выручка", lines.sumOf { it.amount }.toDouble(), "TENGE"), Triple("Продано", lines.sumOf { it.quantity }, "UNITS"), Triple("Доля", lines.sumOf { it.amount } * 100.0 / revenue.coerceAtLeast(1.0), "PERCENT")))
        }
        "INVENTORY" -> facts.lowStock().forEach { row ->
            insights += insight("ATTENTION", row.str("productName"), "Остаток ${row.num("quantity")} при минимуме ${row.num("minStock")}.", today, today,
                listOf(Triple("Остаток", row.num("quantity"), "UNITS"), Triple("Минимум", row.num("minStock"), "UNITS")), "Пополнить склад ${row.str("warehouseName")}")
        }
        "DEBT" -> facts.debts(today).forEach { debt ->
            insights += insight(if (debt.overdue > 0) "ATTENTION" else "OBSERVATION", debt.name, "Долг ${debt.outstanding} ₸, просрочено ${debt.overdue} ₸.", from, today,
                listOf(Triple("Долг", debt.outstanding.toDouble(), "TENGE"), Triple("Просрочено", debt.overdue.toDouble(), "TENGE")), if (debt.overdue > 0) "Напомнить клиенту об оплате" else null)
        }
        "TEAM" -> sales.filter { it.employee.isNotBlank() }.groupBy { it.employee }.forEach { (name, own) ->
            insights += insight("OBSERVATION", name, "Продажи сотрудника за 30 дней.", from, today, listOf(Triple("Выручка", own.sumOf { it.amount }.toDouble(), "TENGE"), Triple("Продаж", own.size.toDouble(), "COUNT")))
        }
        "ANOMALIES" -> byDay.filter { (_, value) -> byDay.size > 2 && (value > average * 1.5 || value < average * 0.5) }.forEach { (day, value) ->
            insights += insight("ATTENTION", "Отклонение выручки $day", "${value.toLong()} ₸ против среднего ${average.toLong()} ₸.", LocalDate.parse(day), LocalDate.parse(day), listOf(Triple("Отклонение", (value - average) * 100 / average, "PERCENT")))
        }
        "DEMAND" -> sales.flatMap { it.lines }.groupBy { it.productId }.forEach { (id, lines) ->
            val perDay = lines.sumOf { it.quantity } / 30.0
            val onHand = facts.stock.filter { it.str("productId") == id }.sumOf { it.num("quantity") }
            val days = if (perDay > 0) onHand / perDay else 0.0
            insights += insight("FORECAST", lines.first().name, "Спрос ${"%.2f".format(perDay)} в день, остатка хватит на ${days.toLong()} дн.", from, today,
                listOf(Triple("Спрос", perDay, "UNITS_PER_DAY"), Triple("Запас", days, "DAYS")), forecastThrough = today.plusDays(days.toLong()).toString())
        }
    }
    if (insights.isEmpty()) insights += insight("INSUFFICIENT_HISTORY", "Недостаточно данных", "За 30 дней нет записей, из которых можно сделать вывод.", from, today)
    val branch = stub.branches[session.activeBranchId]
    return buildJsonObject {
        put("query", query); put("asOf", today.toString()); put("branchId", branch?.id); put("branchName", branch?.name)
        putJsonArray("availableQueries") { listOf("DAILY", "SALES", "PLANS", "INVENTORY", "DEBT", "TEAM", "ANOMALIES", "DEMAND").forEach { add(it) } }
        put("insights", JsonArray(insights))
        put("organizationScope", "BRANCH"); put("periodFrom", from.toString()); put("periodTo", today.toString())
        putJsonObject("totals") {
            put("ordersCount", sales.size); put("orderItemsCount", sales.sumOf { it.lines.size })
            putJsonObject("revenue") { put("label", "Оборот"); put("value", revenue); put("unit", "TENGE") }
        }
    }
}

fun Route.analyticsRoutes(stub: StubBackend) {
    get("/api/analytics/summary") {
        val session = call.session(stub)
        call.respond(summary(stub.facts(session), stub.today(session)))
    }
    get("/api/analytics/customer-activity") {
        val session = call.session(stub)
        call.respond(customerActivity(stub.facts(session), stub.today(session)))
    }
    suspend fun ApplicationCall.report(): JsonObject {
        val session = session(stub)
        val today = stub.today(session)
        val from = date("periodFrom", today.withDayOfMonth(1))
        val to = date("periodTo", today)
        if (to < from) stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "Конец периода раньше начала")
        return advancedReport(stub, session, from, to, request.queryParameters["branchId"]?.ifBlank { null })
    }
    get("/api/analytics/advanced") { call.respond(call.report()) }
    get("/api/analytics/advanced/export") {
        val rows = reportRows(call.report())
        when (call.request.queryParameters["format"]) {
            "xlsx" -> call.respondBytes(xlsx(rows), ContentType.parse("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"))
            "pdf" -> call.respondBytes(pdf(rows), ContentType.Application.Pdf)
            else -> stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "format must be xlsx or pdf")
        }
    }
    get("/api/intelligence") {
        val session = call.session(stub)
        val query = call.request.queryParameters["query"].orEmpty()
        if (query !in setOf("DAILY", "SALES", "PLANS", "INVENTORY", "DEBT", "TEAM", "ANOMALIES", "DEMAND")) {
            stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "unknown query $query")
        }
        call.respond(intelligence(stub, session, query, stub.today(session)))
    }
}
