// Stand-in for the program's backend (the real server can't be had): ready reports and the report builder.
/*
 * GET /api/analytics/stock-report?limit (OperationAnalyticsStockReportSummaryDto), GET /api/finance/tax-profile
 * (OperationFinanceTaxProfileDto), GET /api/analytics/sales-report.csv?dateFrom&dateTo&q&limit (CSV text),
 * GET /api/finance/debtors[?periodFrom&periodTo&branchId&customerId&responsibleSalesRep&overdueOnly
 * &creditLimitExceededOnly&agingBucket&limit] (OperationFinanceDebtorsReportDto), GET /api/finance/debtors/{customerId}
 * (OperationFinanceDebtorDetailsDto) (payments: PartnerRoutes' "clientPayments"), and the report builder: GET /api/report-builder/modules,
 * GET|POST /api/report-builder/templates, POST /api/report-builder/preview, POST /api/report-builder/export.
 * Every figure is computed on each call from the records other route files keep (OrgFacts in AnalyticsRoutes.kt, the
 * same JsonObject tables); the only thing stored here is the builder's templates (table reportBuilderTemplates).
 * The bootstrap carries the builder's catalog and visible templates whole (the program takes them from a delta as they are).
 * A debt is an order (SALE/ORDER document not made from a receipt) of a customer; payments settle the oldest orders
 * first; a document is due paymentTermDays (counterparty) after its date.
 */
package kz.torvelia.stub

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import java.time.LocalDate
import java.util.Locale
import java.time.temporal.ChronoUnit
import kotlin.math.roundToLong
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject


private fun StubBackend.records(organizationId: String, name: String): List<JsonObject> =
    locked { store(organizationId).table<Any>(name).values.filterIsInstance<JsonObject>() }

/** The session branch's date, by the branch's clock. */
internal fun StubBackend.today(session: StubSession): LocalDate =
    localDate(locked { branches[session.activeBranchId]?.timeZoneId } ?: "Asia/Almaty")

private fun stockReport(stub: StubBackend, session: StubSession, limit: Int): JsonObject {
    val facts = OrgFacts(stub, session.organizationId)
    val since = stub.today(session).minusDays(30).toString()
    val sold = facts.sales.filter { it.date >= since }.flatMap { it.lines }.groupBy { it.productId }.mapValues { (_, l) -> l.sumOf { it.quantity } }
    val low = facts.lowStock().toSet()
    val rows = facts.stock.map { row ->
        val productId = row.str("productId")
        val available = row.num("quantity") - row.num("reservedQuantity")
        val perDay = (sold[productId] ?: 0.0) / 30.0
        val cost = row.num("averageCostTenge").takeIf { it > 0 } ?: row.num("purchasePriceTenge").takeIf { it > 0 } ?: facts.purchasePrice(productId)
        val daysLeft = if (perDay > 0) available / perDay else 999.0
        val status = when {
            available <= 0 -> "OUT_OF_STOCK"
            row in low -> "LOW_STOCK"
            perDay <= 0 -> "DEAD_STOCK"
            else -> "OK"
        }
        buildJsonObject {
            put("productId", productId); put("sku", facts.products[productId]?.str("sku").orEmpty())
            put("productName", row.str("productName").ifBlank { facts.products[productId]?.str("name").orEmpty() })
            put("warehouseId", row.str("warehouseId")); put("warehouseName", row.str("warehouseName"))
            put("quantity", row.num("quantity")); put("availableQuantity", available); put("reservedQuantity", row.num("reservedQuantity"))
            put("minStock", row.num("minStock")); put("stockValueTenge", (row.num("quantity") * cost).roundToLong())
            put("averageDailySalesQuantity", perDay); put("forecastDaysLeft", daysLeft)
            put("forecastStockoutDate", if (perDay > 0) stub.today(session).plusDays(daysLeft.toLong()).toString() else "")
            put("status", status)
        }
    }
    return buildJsonObject {
        put("status", if (rows.isEmpty()) "EMPTY" else "READY")
        put("totalSkuCount", rows.map { it.str("productId") }.distinct().size)
        put("warehouseCount", rows.map { it.str("warehouseId") }.distinct().size)
        put("totalQuantity", rows.sumOf { it.num("quantity") })
        put("totalAvailableQuantity", rows.sumOf { it.num("availableQuantity") })
        put("totalReservedQuantity", rows.sumOf { it.num("reservedQuantity") })
        put("totalStockValueTenge", rows.sumOf { it.num("stockValueTenge").toLong() })
        put("lowStockSkuCount", rows.count { it.str("status") == "LOW_STOCK" })
        put("outOfStockSkuCount", rows.count { it.str("status") == "OUT_OF_STOCK" })
        put("deadStockSkuCount", rows.count { it.str("status") == "DEAD_STOCK" })
        put("rows", JsonArray(rows.sortedBy { it.num("forecastDaysLeft") }.take(limit)))
        putJsonArray("nextActions") { if (rows.any { it.str("status") != "OK" && it.str("status") != "DEAD_STOCK" }) add(JsonPrimitive("Пополнить товары с низким запасом")) }
        put("generatedAt", stub.now())
    }
}

private fun taxProfile(stub: StubBackend, session: StubSession): JsonObject {
    val organization = stub.locked { stub.organizations.getValue(session.organizationId) }
    val products = stub.records(session.organizationId, "products")
    val vat = products.count { it.num("vatRatePercent") > 0 }
    val missing = products.count { (it["vatRatePercent"] as? JsonPrimitive)?.doubleOrNull == null && it.str("taxCategory").isBlank() }
    val issues = buildList {
        if (organization.binOrIin.isBlank()) add("Не указан БИН/ИИН")
        add("Не указан режим налогообложения")
        if (missing > 0) add("Товаров без налоговых признаков: $missing")
    }
    return buildJsonObject {
        put("organizationName", organization.name); put("binOrIin", organization.binOrIin); put("taxRegime", "UNKNOWN")
        put("vatPayer", vat > 0); put("vatProductCount", vat); put("nonVatProductCount", products.size - vat - missing)
        put("missingTaxProductCount", missing); put("readinessStatus", if (issues.isEmpty()) "READY" else "NEEDS_REVIEW")
        put("readinessIssues", JsonArray(issues.map { JsonPrimitive(it) }))
    }
}

private fun salesCsv(stub: StubBackend, session: StubSession, from: String?, to: String?, q: String?, limit: Int): String {
    val facts = OrgFacts(stub, session.organizationId)
    fun cell(text: String) = if (text.any { it == ';' || it == '"' || it == '\n' }) "\"" + text.replace("\"", "\"\"") + "\"" else text
    val lines = facts.sales.filter { (from == null || it.date >= from) && (to == null || it.date <= to) }.sortedBy { it.date }
        .flatMap { sale -> sale.lines.map { sale to it } }
        .filter { (sale, line) -> q == null || listOf(sale.customerName, line.name, sale.employee).any { it.contains(q, ignoreCase = true) } }
        .take(limit)
    return (listOf("Дата;Канал;Клиент;Сотрудник;Товар;Кол-во;Сумма") + lines.map { (sale, line) ->
        listOf(sale.date, sale.channel, sale.customerName, sale.employee, line.name, line.quantity.toString(), line.amount.toString()).joinToString(";") { cell(it) }
    }).joinToString("\n", postfix = "\n")
}

internal class DebtDocument(val id: String, val number: String, val date: String, val amount: Long, val branchId: String, val employee: String) {
    var paid = 0L
    val unpaid get() = amount - paid
}

internal class DebtPayment(val record: JsonObject) {
    val amount = record.num("amountTenge").toLong()
    val allocations = mutableListOf<Pair<DebtDocument, Long>>()
}

internal class Debtor(val id: String, val name: String, val counterparty: JsonObject?, val documents: List<DebtDocument>, val payments: List<DebtPayment>)

/** Each customer's orders and payments, payments spread over the oldest orders first (undated orders dated [today]). */
internal fun debtors(stub: StubBackend, org: String, today: String): List<Debtor> {
    val counterparties = stub.records(org, "counterparties").associateBy { it.str("id") }
    val visits = stub.records(org, "visits").associateBy { it.str("id") }
    val orders = stub.records(org, "movementDocuments").filter {
        it.str("status") != "CANCELLED" && it.str("type") in setOf("SALE", "ORDER") && it.str("sourceReceiptId").isBlank() && it.str("counterpartyId").isNotBlank()
    }
    val warehouses = stub.records(org, "warehouses").associate { it.str("id") to it.str("branchId") }
    val payments = stub.records(org, "clientPayments").filter { it.str("status") != "CANCELLED" && it.str("counterpartyId").isNotBlank() }
    return (orders.map { it.str("counterpartyId") } + payments.map { it.str("counterpartyId") }).distinct().map { id ->
        val documents = orders.filter { it.str("counterpartyId") == id }.map {
            val amount = it.num("amountTenge").toLong().takeIf { a -> a != 0L }
                ?: it.objects("items").sumOf { line -> (line.num("quantity") * line.num("priceTenge")).roundToLong() }
            DebtDocument(it.str("id"), it.str("number"), it.day().ifBlank { today }, amount, it.str("branchId").ifBlank { warehouses[it.str("warehouseId")].orEmpty() }, visits[it.str("sourceVisitId")]?.str("employeeName").orEmpty())
        }.sortedBy { it.date }
        val paid = payments.filter { it.str("counterpartyId") == id }.sortedBy { it.day() }.map(::DebtPayment)
        paid.forEach { payment ->
            var left = payment.amount
            documents.filter { it.unpaid > 0 }.forEach { document ->
                val part = minOf(left, document.unpaid)
                if (part > 0) { document.paid += part; left -= part; payment.allocations += document to part }
            }
        }
        val name = counterparties[id]?.str("name") ?: orders.firstOrNull { it.str("counterpartyId") == id }?.str("counterpartyName")
            ?: payments.first { it.str("counterpartyId") == id }.str("counterpartyName")
        Debtor(id, name, counterparties[id], documents, paid)
    }
}

private fun bucketOf(overdueDays: Long) = when {
    overdueDays <= 0 -> "CURRENT"
    overdueDays <= 30 -> "1_30"
    overdueDays <= 60 -> "31_60"
    overdueDays <= 90 -> "61_90"
    else -> "90_PLUS"
}

private val bucketLabels = linkedMapOf("CURRENT" to "Не срок", "1_30" to "1-30 дн", "31_60" to "31-60 дн", "61_90" to "61-90 дн", "90_PLUS" to "90+ дн")

private class DebtFilter(call: ApplicationCall) {
    val from = call.query("periodFrom"); val to = call.query("periodTo"); val branchId = call.query("branchId")
    val customerId = call.query("customerId"); val rep = call.query("responsibleSalesRep"); val bucket = call.query("agingBucket")
    val overdueOnly = call.query("overdueOnly") == "true"; val limitExceeded = call.query("creditLimitExceededOnly") == "true"
    val limit = call.query("limit")?.toIntOrNull()?.coerceIn(1, 500) ?: 100
    fun keeps(document: DebtDocument) = (from == null || document.date >= from) && (to == null || document.date <= to) &&
        (branchId == null || document.branchId == branchId) && (rep == null || document.employee.contains(rep, ignoreCase = true))
}

private fun receivable(debtor: Debtor, filter: DebtFilter, today: LocalDate): JsonObject {
    val term = debtor.counterparty?.num("paymentTermDays")?.toLong() ?: 0L
    val documents = debtor.documents.filter(filter::keeps)
    fun overdueDays(document: DebtDocument) = ChronoUnit.DAYS.between(LocalDate.parse(document.date).plusDays(term), today)
    val open = documents.filter { it.unpaid > 0 }
    val overdue = open.filter { overdueDays(it) > 0 }.sumOf { it.unpaid }
    val outstanding = open.sumOf { it.unpaid }
    val creditLimit = debtor.counterparty?.num("creditLimitTenge")?.toLong() ?: 0L
    val last = debtor.payments.maxByOrNull { it.record.day() }
    val oldest = open.firstOrNull()
    return buildJsonObject {
        put("counterpartyId", debtor.id); put("counterpartyName", debtor.name); put("customerId", debtor.id); put("customerName", debtor.name)
        put("responsibleSalesRep", documents.map { it.employee }.firstOrNull { it.isNotBlank() }.orEmpty())
        put("totalSalesTenge", documents.sumOf { it.amount }); put("totalPaidTenge", documents.sumOf { it.paid })
        put("outstandingDebtTenge", outstanding); put("overdueDebtTenge", overdue); put("notYetDueDebtTenge", outstanding - overdue)
        put("creditLimitTenge", creditLimit); put("creditLimitExceeded", creditLimit > 0 && outstanding > creditLimit)
        put("oldestUnpaidDocumentId", oldest?.id.orEmpty()); put("oldestUnpaidDocumentDate", oldest?.date.orEmpty())
        put("oldestUnpaidDocumentNumber", oldest?.number.orEmpty())
        put("lastPaymentDate", last?.record?.day().orEmpty()); put("lastPaymentAmountTenge", last?.amount ?: 0L)
        putJsonArray("agingBuckets") {
            open.groupBy { bucketOf(overdueDays(it)) }.forEach { (bucket, docs) ->
                addJsonObject { put("bucket", bucket); put("label", bucketLabels.getValue(bucket)); put("amountTenge", docs.sumOf { it.unpaid }); put("documentCount", docs.size) }
            }
        }
        putJsonArray("dataQualityWarnings") { if (debtor.counterparty == null) add(JsonPrimitive("Клиент не найден в справочнике")) }
    }
}

private fun debtorsReport(stub: StubBackend, session: StubSession, filter: DebtFilter): JsonObject {
    val today = stub.today(session)
    val rows = debtors(stub, session.organizationId, today.toString()).filter { filter.customerId == null || it.id == filter.customerId }.map { receivable(it, filter, today) }
        .filter { it.num("outstandingDebtTenge") > 0 }
        .filter { !filter.overdueOnly || it.num("overdueDebtTenge") > 0 }
        .filter { !filter.limitExceeded || it.str("creditLimitExceeded") == "true" }
        .filter { row -> filter.bucket == null || row["agingBuckets"]!!.jsonArray.any { it.jsonObject.str("bucket") == filter.bucket } }
        .sortedByDescending { it.num("outstandingDebtTenge") }
    val total = rows.sumOf { it.num("outstandingDebtTenge").toLong() }
    val overdue = rows.sumOf { it.num("overdueDebtTenge").toLong() }
    return buildJsonObject {
        put("status", if (rows.isEmpty()) "EMPTY" else "READY")
        putJsonObject("metadata") {
            put("generatedAt", stub.now()); put("source", "backend.finance.debtors"); put("periodFrom", filter.from.orEmpty())
            put("periodTo", filter.to.orEmpty()); put("freshnessStatus", "fresh"); put("scopeType", if (filter.branchId == null) "organization" else "branch")
            put("branchId", filter.branchId.orEmpty()); put("rowCount", rows.size)
        }
        putJsonObject("summary") {
            put("totalReceivablesTenge", total); put("totalOverdueTenge", overdue); put("customersWithDebt", rows.size)
            put("customersOverdue", rows.count { it.num("overdueDebtTenge") > 0 })
            put("customersExceedingCreditLimit", rows.count { it.str("creditLimitExceeded") == "true" })
        }
        put("debtorCount", rows.size); put("overdueDebtorCount", rows.count { it.num("overdueDebtTenge") > 0 })
        put("totalSalesTenge", rows.sumOf { it.num("totalSalesTenge").toLong() }); put("totalPaidTenge", rows.sumOf { it.num("totalPaidTenge").toLong() })
        put("totalOutstandingDebtTenge", total); put("totalOverdueDebtTenge", overdue)
        put("oldestUnpaidDocumentDate", rows.map { it.str("oldestUnpaidDocumentDate") }.filter { it.isNotBlank() }.minOrNull().orEmpty())
        put("rows", JsonArray(rows.take(filter.limit)))
        putJsonArray("nextActions") { if (overdue > 0) add(JsonPrimitive("Связаться с клиентами с просрочкой")) }
        put("generatedAt", stub.now())
    }
}

private fun debtorDetails(stub: StubBackend, session: StubSession, customerId: String, filter: DebtFilter): JsonObject {
    val today = stub.today(session)
    val debtor = debtors(stub, session.organizationId, today.toString()).firstOrNull { it.id == customerId } ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "Клиент $customerId не найден")
    val term = debtor.counterparty?.num("paymentTermDays")?.toLong() ?: 0L
    return buildJsonObject {
        put("status", "READY")
        put("customer", receivable(debtor, filter, today))
        putJsonArray("documents") {
            debtor.documents.filter { filter.keeps(it) && it.unpaid > 0 }.forEach { document ->
                val due = LocalDate.parse(document.date).plusDays(term)
                val overdueDays = ChronoUnit.DAYS.between(due, today).coerceAtLeast(0)
                addJsonObject {
                    put("documentId", document.id); put("documentNumber", document.number); put("documentDate", document.date)
                    put("dueDate", due.toString()); put("originalAmountTenge", document.amount); put("paidAmountTenge", document.paid)
                    put("unpaidAmountTenge", document.unpaid); put("overdueDays", overdueDays); put("agingBucket", bucketOf(overdueDays))
                    put("status", if (document.paid > 0) "PARTIALLY_PAID" else "UNPAID")
                }
            }
        }
        putJsonArray("payments") {
            debtor.payments.forEach { payment ->
                val allocated = payment.allocations.sumOf { it.second }
                addJsonObject {
                    put("paymentId", payment.record.str("id")); put("paymentNumber", payment.record.str("paymentNumber"))
                    put("paymentDate", payment.record.day()); put("paymentAmountTenge", payment.amount); put("allocatedAmountTenge", allocated)
                    put("allocatedToCustomerId", debtor.id); put("allocatedToCustomerName", debtor.name)
                    put("allocatedToDocumentId", payment.allocations.joinToString(", ") { it.first.id })
                    put("allocatedToDocumentNumber", payment.allocations.joinToString(", ") { it.first.number })
                    put("remainingOverpaymentTenge", payment.amount - allocated); put("paymentMethod", payment.record.str("paymentMethod"))
                }
            }
        }
        put("generatedAt", stub.now())
    }
}

// Report builder: documents are lists of flat records; their fields are what preview and export group and sum.
private class BuilderField(val key: String, val title: String, val number: Boolean = false)

private class BuilderDocument(val module: String, val moduleTitle: String, val key: String, val title: String, val fields: List<BuilderField>, val records: (StubBackend, StubSession) -> List<Map<String, Any>>)

private val builderDocuments = listOf(
    BuilderDocument(
        "sales", "Продажи", "salesLines", "Строки продаж",
        listOf(BuilderField("date", "Дата"), BuilderField("channel", "Канал"), BuilderField("customer", "Клиент"), BuilderField("employee", "Сотрудник"),
            BuilderField("product", "Товар"), BuilderField("quantity", "Количество", true), BuilderField("amount", "Сумма, ₸", true)),
    ) { stub, session ->
        OrgFacts(stub, session.organizationId).sales.flatMap { sale ->
            sale.lines.map { mapOf("date" to sale.date, "channel" to sale.channel, "customer" to sale.customerName, "employee" to sale.employee, "product" to it.name, "quantity" to it.quantity, "amount" to it.amount.toDouble()) }
        }
    },
    BuilderDocument(
        "stock", "Склад", "balances", "Остатки",
        listOf(BuilderField("warehouse", "Склад"), BuilderField("product", "Товар"), BuilderField("quantity", "Количество", true), BuilderField("reserved", "Резерв", true)),
    ) { stub, session ->
        OrgFacts(stub, session.organizationId).stock.map { mapOf("warehouse" to it.str("warehouseName"), "product" to it.str("productName"), "quantity" to it.num("quantity"), "reserved" to it.num("reservedQuantity")) }
    },
    BuilderDocument(
        "finance", "Финансы", "payments", "Оплаты клиентов",
        listOf(BuilderField("date", "Дата"), BuilderField("customer", "Клиент"), BuilderField("method", "Способ"), BuilderField("amount", "Сумма, ₸", true)),
    ) { stub, session ->
        OrgFacts(stub, session.organizationId).payments.map { mapOf("date" to it.day(), "customer" to it.str("counterpartyName"), "method" to it.str("paymentMethod"), "amount" to it.num("amountTenge")) }
    },
)

private fun catalog() = buildJsonObject {
    putJsonArray("modules") {
        builderDocuments.groupBy { it.module }.forEach { (module, documents) ->
            addJsonObject {
                put("key", module); put("title", documents.first().moduleTitle)
                putJsonArray("documents") {
                    documents.forEach { document ->
                        addJsonObject {
                            put("key", document.key); put("module", module); put("title", document.title); putJsonArray("outputFormats") { add(JsonPrimitive("CSV")); add(JsonPrimitive("HTML")) }
                            putJsonArray("fields") {
                                document.fields.forEach { field ->
                                    addJsonObject {
                                        put("key", field.key); put("title", field.title); put("dataType", if (field.number) "number" else "string")
                                        put("roles", JsonArray((if (field.number) listOf("value", "filter") else listOf("row", "column", "filter")).map { JsonPrimitive(it) }))
                                        if (field.number) put("aggregations", JsonArray(listOf("sum", "avg", "count").map { JsonPrimitive(it) }))
                                        else put("filterOperators", JsonArray(listOf(JsonPrimitive("equals"))))
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

private class BuilderResult(val columns: List<JsonObject>, val rows: List<Map<String, String>>, val totals: Map<String, Double>, val rowCount: Int)

private fun JsonObject.selections(key: String) = (this[key] as? JsonArray)?.map { it.jsonObject }.orEmpty()

/** Groups the document's records by the row and column fields and aggregates the value fields. */
private fun runPlan(stub: StubBackend, session: StubSession, plan: JsonObject): BuilderResult {
    val document = builderDocuments.firstOrNull { it.module == plan.str("module") && it.key == plan.str("documentType") }
        ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "Документ отчёта ${plan.str("module")}/${plan.str("documentType")} не найден")
    val groups = plan.selections("rows") + plan.selections("columns")
    val values = plan.selections("values")
    if (groups.isEmpty() && values.isEmpty()) {
        stubError(HttpStatusCode.BadRequest, "VALIDATION_ERROR", "Выберите хотя бы одно поле для строк, колонок или значений")
    }
    val fields = document.fields.associateBy { it.key }
    (groups + values + plan.selections("filters")).map { it.str("fieldKey") }.firstOrNull { it !in fields }
        ?.let { stubError(HttpStatusCode.BadRequest, "VALIDATION_ERROR", "Поля «$it» нет в документе «${document.title}»") }
    val filters = plan.selections("filters").map { it.str("fieldKey") to (it["values"] as? JsonArray)?.map { v -> (v as JsonPrimitive).content }.orEmpty() }.filter { it.second.isNotEmpty() }
    fun show(value: Any?) = when (value) { is Double -> if (value % 1.0 == 0.0) value.toLong().toString() else String.format(Locale.ROOT, "%.2f", value); null -> ""; else -> value.toString() }
    val records = document.records(stub, session).filter { record -> filters.all { (key, allowed) -> show(record[key]) in allowed } }
    fun valueKey(selection: JsonObject) = selection.str("fieldKey") + "_" + selection.str("aggregation").ifBlank { "sum" }
    fun aggregate(selection: JsonObject, rows: List<Map<String, Any>>): Double {
        val numbers = rows.map { (it[selection.str("fieldKey")] as? Double) ?: 0.0 }
        return when (selection.str("aggregation").ifBlank { "sum" }) {
            "count" -> numbers.size.toDouble()
            "avg" -> if (numbers.isEmpty()) 0.0 else numbers.average()
            else -> numbers.sum()
        }
    }
    val grouped = records.groupBy { record -> groups.map { show(record[it.str("fieldKey")]) } }.entries.sortedBy { it.key.joinToString("\u0000") }
    val rows = grouped.map { (key, rows) ->
        groups.mapIndexed { index, selection -> selection.str("fieldKey") to key[index] }.toMap() + values.associate { valueKey(it) to show(aggregate(it, rows)) }
    }
    val columns = groups.map { selection ->
        buildJsonObject { put("key", selection.str("fieldKey")); put("title", selection.str("label").ifBlank { fields.getValue(selection.str("fieldKey")).title }); put("role", "row"); put("dataType", "string") }
    } + values.map { selection ->
        buildJsonObject {
            put("key", valueKey(selection)); put("title", selection.str("label").ifBlank { fields.getValue(selection.str("fieldKey")).title }); put("role", "value")
            put("dataType", "number"); put("aggregation", selection.str("aggregation").ifBlank { "sum" })
        }
    }
    return BuilderResult(columns, rows, values.associate { valueKey(it) to aggregate(it, records) }, rows.size)
}

private fun templateOf(stub: StubBackend, session: StubSession, body: JsonObject): JsonObject {
    val name = body.str("name").trim()
    if (name.isBlank()) stubError(HttpStatusCode.BadRequest, "VALIDATION_ERROR", "Введите название шаблона")
    runPlan(stub, session, body)
    val user = stub.locked { stub.users.getValue(session.userId) }
    val table = stub.store(session.organizationId).table<JsonObject>("reportBuilderTemplates")
    return stub.locked {
        val existing = table.values.firstOrNull { it.str("id") == body.str("id") || (it.str("name") == name && it.str("module") == body.str("module") && it.str("documentType") == body.str("documentType")) }
        val id = existing?.str("id") ?: stub.newId("rbt")
        val parent = table[body.str("parentTemplateId")]
        val template = JsonObject(body + buildJsonObject {
            put("id", id); put("organizationId", session.organizationId); put("name", name)
            put("branchId", session.activeBranchId); put("branchName", stub.branches[session.activeBranchId]?.name.orEmpty())
            put("createdByUserId", existing?.str("createdByUserId") ?: user.id); put("createdByName", existing?.str("createdByName") ?: user.fullName)
            put("parentTemplateName", parent?.str("name").orEmpty())
            put("createdAt", existing?.num("createdAt")?.toLong() ?: stub.now()); put("updatedAt", stub.now())
        })
        table[id] = template
        template
    }
}

/** The builder's templates the caller may see (a PRIVATE one its author, a BRANCH one its branch), by name. */
private fun visibleTemplates(stub: StubBackend, session: StubSession, module: String? = null, documentType: String? = null) =
    JsonArray(stub.records(session.organizationId, "reportBuilderTemplates").filter {
        (module == null || it.str("module") == module) && (documentType == null || it.str("documentType") == documentType) &&
            (it.str("accessType") != "PRIVATE" || it.str("createdByUserId") == session.userId) &&
            (it.str("accessType") != "BRANCH" || it.str("branchId") == session.activeBranchId)
    }.sortedBy { it.str("name") })

fun Route.reportRoutes(stub: StubBackend) {
    stub.bootstrapSection("reportBuilderCatalog") { _, _ -> catalog() }
    stub.bootstrapSection("reportBuilderTemplates") { session, _ -> visibleTemplates(stub, session) }
    get("/api/analytics/stock-report") {
        call.respond(stockReport(stub, call.session(stub), call.query("limit")?.toIntOrNull()?.coerceIn(1, 500) ?: 100))
    }
    get("/api/finance/tax-profile") { call.respond(taxProfile(stub, call.session(stub))) }
    get("/api/analytics/sales-report.csv") {
        val session = call.session(stub)
        val text = salesCsv(stub, session, call.query("dateFrom"), call.query("dateTo"), call.query("q"), call.query("limit")?.toIntOrNull()?.coerceIn(1, 5000) ?: 100)
        call.respondText(text, ContentType.Text.CSV.withParameter("charset", "utf-8"))
    }
    get("/api/finance/debtors") { call.respond(debtorsReport(stub, call.session(stub), DebtFilter(call))) }
    get("/api/finance/debtors/{customerId}") {
        call.respond(debtorDetails(stub, call.session(stub), call.parameters["customerId"].orEmpty(), DebtFilter(call)))
    }
    get("/api/report-builder/modules") { call.session(stub); call.respond(catalog()) }
    get("/api/report-builder/templates") {
        val session = call.session(stub)
        val module = call.query("module"); val documentType = call.query("documentType")
        call.respond(buildJsonObject { put("templates", visibleTemplates(stub, session, module, documentType)) })
    }
    post("/api/report-builder/templates") {
        val session = call.session(stub)
        val template = templateOf(stub, session, call.receive<JsonObject>())
        stub.publishChange(session.organizationId, "REPORT_TEMPLATE")
        call.respond(template)
    }
    post("/api/report-builder/preview") {
        val started = System.currentTimeMillis()
        val session = call.session(stub)
        val plan = call.receive<JsonObject>()
        val result = runPlan(stub, session, plan)
        val limit = plan.num("limit").toInt().takeIf { it > 0 } ?: 100
        call.respond(buildJsonObject {
            put("module", plan.str("module")); put("documentType", plan.str("documentType"))
            put("columns", JsonArray(result.columns)); put("rows", JsonArray(result.rows.take(limit).map { row -> JsonObject(row.mapValues { JsonPrimitive(it.value) }) }))
            put("totals", JsonObject(result.totals.mapValues { JsonPrimitive(it.value) })); put("rowCount", result.rowCount)
            put("truncated", result.rowCount > limit); put("generatedAt", stub.now()); put("durationMs", System.currentTimeMillis() - started)
        })
    }
    post("/api/report-builder/export") {
        val started = System.currentTimeMillis()
        val session = call.session(stub)
        val plan = call.receive<JsonObject>()
        val format = plan.str("format").ifBlank { "CSV" }.uppercase()
        if (format !in setOf("CSV", "HTML")) stubError(HttpStatusCode.BadRequest, "VALIDATION_ERROR", "Формат $format не поддерживается: CSV или HTML")
        val result = runPlan(stub, session, plan)
        val limit = plan.num("limit").toInt().takeIf { it > 0 } ?: 5000
        val keys = result.columns.map { it.str("key") }
        val titles = result.columns.map { it.str("title") }
        val rows = result.rows.take(limit).map { row -> keys.map { row[it].orEmpty() } }
        fun html(text: String) = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        val content = if (format == "CSV") (listOf(titles) + rows).joinToString("\n", postfix = "\n") { it.joinToString(";") }
        else "<html><head><meta charset=\"utf-8\"></head><body><table><tr>" + titles.joinToString("") { "<th>${html(it)}</th>" } + "</tr>" +
            rows.joinToString("") { r -> "<tr>" + r.joinToString("") { "<td>${html(it)}</td>" } + "</tr>" } + "</table></body></html>"
        val base = plan.str("fileName").ifBlank { "report" }.replace(Regex("[^\\p{L}\\p{N}._-]+"), "_")
        val total = System.currentTimeMillis() - started
        call.respond(buildJsonObject {
            put("format", format); put("fileName", "$base.${format.lowercase()}"); put("contentType", if (format == "CSV") "text/csv" else "text/html")
            put("content", content); put("rowCount", rows.size); put("truncated", result.rowCount > limit); put("generatedAt", stub.now())
            put("previewDurationMs", total); put("renderDurationMs", 0); put("totalDurationMs", total)
        })
    }
}
