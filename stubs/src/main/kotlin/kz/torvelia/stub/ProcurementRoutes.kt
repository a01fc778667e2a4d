// Stand-in for the program's backend (the real server can't be had): purchase orders.
/*
 * GET|POST /api/purchase-orders[?warehouseId] (a supplier of "counterparties", lines of
 * "products"; a line quantity must be above zero; a packaging line counts quantity × its factor),
 * POST /api/purchase-orders/{id}/transition (the client's revision must be the current one;
 * DRAFT → SENT | CANCELLED, SENT → CANCELLED while nothing is received, PARTIALLY_RECEIVED |
 * RECEIVED → CLOSED), GET /api/purchase-orders/{id}/pdf. Receiving is RetailRoutes' GOODS_IN
 * movement document whose items carry procurementLineId: that raises "stockBalances", and the
 * order's received quantities, receiptIds, status (SENT → PARTIALLY_RECEIVED → RECEIVED) and
 * revision are computed from those documents here (document PDFs, stock lots and packagings are
 * StockRoutes', the price list OrdersRoutes').
 * Table "purchaseOrders" holds StubPurchaseOrder records.
 */
package kz.torvelia.stub

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.response.respondBytes
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put

@Serializable
class PurchaseLineBody(val productId: String, val quantity: String, val unitCostTenge: Long, val packagingId: String? = null)

@Serializable
class PurchaseOrderBody(val idempotencyKey: String = "", val warehouseId: String, val supplierId: String, val lines: List<PurchaseLineBody>, val note: String = "")

@Serializable
class PurchaseTransitionBody(val idempotencyKey: String = "", val status: String, val revision: Int, val reason: String = "")

@Serializable
class StubPurchaseLine(
    val id: String, val productId: String, val productName: String, val quantity: String, val received: String = "0",
    val unitCostTenge: Long, val enteredQuantity: String, val packagingLabel: String, val packagingFactor: String,
)

@Serializable
class StubPurchaseOrder(
    val id: String, val number: String, val warehouseId: String, val supplierId: String, val supplierName: String,
    var status: String, var revision: Int, val paymentTermDays: Int?, val note: String, var reconciliationNote: String = "",
    var receiptIds: List<String> = emptyList(), var lines: List<StubPurchaseLine>, val createdAt: Long, val idempotencyKey: String = "",
)

private val PURCHASE_MOVES = mapOf(
    "DRAFT" to setOf("SENT", "CANCELLED"),
    "SENT" to setOf("CANCELLED"),
    "PARTIALLY_RECEIVED" to setOf("CLOSED"),
    "RECEIVED" to setOf("CLOSED"),
)

private fun qty(value: Double): String = if (value % 1.0 == 0.0) value.toLong().toString() else value.toString()

private fun StubBackend.purchaseOrders(org: String) = store(org).table<StubPurchaseOrder>("purchaseOrders")
private fun StubBackend.packagings(org: String) = store(org).table<JsonObject>("productPackagings")
private fun StubBackend.goodsIn(org: String): List<StubMovementDocument> = store(org).table<JsonObject>("movementDocuments").values
    .map { stubJson.decodeFromJsonElement(StubMovementDocument.serializer(), it) }.filter { it.type == "GOODS_IN" }

/** The order as it stands now: received quantities, receipts, status and revision from its GOODS_IN documents. */
private fun StubBackend.current(org: String, order: StubPurchaseOrder): StubPurchaseOrder {
    val ids = order.lines.map { it.id }.toSet()
    val receipts = goodsIn(org).filter { doc -> doc.items.any { it.procurementLineId in ids } }
    val received = receipts.flatMap { it.items }.groupBy { it.procurementLineId }.mapValues { (_, items) -> items.sumOf { it.quantity } }
    order.lines = order.lines.map { StubPurchaseLine(it.id, it.productId, it.productName, it.quantity, qty(received[it.id] ?: 0.0), it.unitCostTenge, it.enteredQuantity, it.packagingLabel, it.packagingFactor) }
    order.receiptIds = receipts.map { it.id }
    return StubPurchaseOrder(
        order.id, order.number, order.warehouseId, order.supplierId, order.supplierName,
        if (order.status != "SENT" || receipts.isEmpty()) order.status
        else if (order.lines.all { (received[it.id] ?: 0.0) >= it.quantity.toDouble() }) "RECEIVED" else "PARTIALLY_RECEIVED",
        order.revision + receipts.size, order.paymentTermDays, order.note, order.reconciliationNote, order.receiptIds, order.lines,
        order.createdAt, order.idempotencyKey,
    )
}

private fun StubBackend.createPurchaseOrder(session: StubSession, body: PurchaseOrderBody): StubPurchaseOrder = locked {
    val org = session.organizationId
    val table = purchaseOrders(org)
    if (body.idempotencyKey.isNotBlank()) table.values.firstOrNull { it.idempotencyKey == body.idempotencyKey }?.let { return@locked current(org, it) }
    val warehouse = warehousesOf(org).firstOrNull { it.id == body.warehouseId } ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "Склад не найден")
    val supplier = store(org).table<JsonObject>("counterparties")[body.supplierId] ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "Поставщик не найден")
    if (body.lines.isEmpty()) stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "В заказе нет строк")
    val products = store(org).table<JsonObject>("products")
    val lines = body.lines.mapIndexed { index, line ->
        val product = products[line.productId] ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "Товар не найден")
        val entered = line.quantity.toDoubleOrNull() ?: 0.0
        if (entered <= 0.0) stubError(HttpStatusCode.BadRequest, "INVALID_QUANTITY", "Количество в строке «${product.str("name")}» должно быть больше нуля")
        if (line.unitCostTenge < 0) stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "Цена не может быть меньше нуля")
        val pack = line.packagingId?.let { id -> packagings(org)[id]?.takeIf { it.str("productId") == line.productId } ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "Упаковка не найдена") }
        val factor = pack?.num("baseFactor") ?: 1.0
        StubPurchaseLine("${index + 1}-${newId("pl")}", line.productId, product.str("name"), qty(entered * factor), "0", line.unitCostTenge, qty(entered), pack?.str("label").orEmpty(), qty(factor))
    }
    val order = StubPurchaseOrder(
        newId("po"), "ЗП-%05d".format(table.size + 1), warehouse.id, body.supplierId, supplier.str("name"), "DRAFT", 1,
        (supplier["paymentTermDays"] as? JsonPrimitive)?.intOrNull, body.note, lines = lines, createdAt = now(), idempotencyKey = body.idempotencyKey,
    )
    table[order.id] = order
    order
}

private fun StubBackend.transitionPurchaseOrder(session: StubSession, id: String, body: PurchaseTransitionBody): StubPurchaseOrder = locked {
    val stored = purchaseOrders(session.organizationId)[id] ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "Заказ поставщику не найден")
    val order = current(session.organizationId, stored)
    if (body.revision != order.revision) stubError(HttpStatusCode.Conflict, "REVISION_CONFLICT", "Заказ уже изменён, обновите список")
    if (body.status !in PURCHASE_MOVES[order.status].orEmpty() || (body.status == "CANCELLED" && order.receiptIds.isNotEmpty())) {
        stubError(HttpStatusCode.Conflict, "INVALID_TRANSITION", "Заказ в статусе ${order.status} нельзя перевести в ${body.status}")
    }
    stored.status = body.status
    stored.revision += 1
    if (body.reason.isNotBlank()) stored.reconciliationNote = body.reason
    current(session.organizationId, stored)
}




private fun StubBackend.documentPdf(org: String, title: String, number: String, date: String, lines: List<ReceiptLine>, footer: String): ByteArray {
    val organization = organizations[org]
    return receiptPdf(ReceiptDocument(org, organization?.name.orEmpty(), title, "", number, number, date, "", lines, lines.sumOf { it.amount }, "", emptyList(), footer), 100)
}

fun Route.procurementRoutes(stub: StubBackend) {
    get("/api/purchase-orders") {
        val session = call.session(stub)
        val warehouseId = call.request.queryParameters["warehouseId"]
        call.respond(stub.locked {
            stub.purchaseOrders(session.organizationId).values.filter { warehouseId.isNullOrBlank() || it.warehouseId == warehouseId }
                .sortedByDescending { it.createdAt }.map { stub.current(session.organizationId, it) }
        })
    }
    post("/api/purchase-orders") {
        val session = call.session(stub)
        val order = stub.createPurchaseOrder(session, call.receive())
        stub.publishChange(session.organizationId, "PURCHASE_ORDER")
        call.respond(order)
    }
    post("/api/purchase-orders/{id}/transition") {
        val session = call.session(stub)
        val order = stub.transitionPurchaseOrder(session, call.parameters["id"].orEmpty(), call.receive())
        stub.publishChange(session.organizationId, "PURCHASE_ORDER")
        call.respond(order)
    }
    get("/api/purchase-orders/{id}/pdf") {
        val session = call.session(stub)
        val order = stub.locked { stub.purchaseOrders(session.organizationId)[call.parameters["id"]]?.let { stub.current(session.organizationId, it) } }
            ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "Заказ поставщику не найден")
        val lines = order.lines.map { val q = it.quantity.toDouble(); ReceiptLine(it.productName, q, it.unitCostTenge, (q * it.unitCostTenge).toLong()) }
        call.respondBytes(stub.documentPdf(session.organizationId, "Заказ поставщику: ${order.supplierName}", order.number, java.time.Instant.ofEpochMilli(order.createdAt).toString().take(10), lines, order.status), ContentType.Application.Pdf)
    }
}
