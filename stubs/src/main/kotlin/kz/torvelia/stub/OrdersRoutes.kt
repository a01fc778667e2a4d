// Stand-in for the program's backend (the real server can't be had): sales orders, their HoReCa notes, client payments and the price list.
/*
 * Orders are the SALE/ORDER records of the shared table "movementDocuments" (fields of
 * OperationMovementDocumentDto plus updatedAt), so analytics and the goods-movement screens read the
 * same records. RetailRoutes' POST /api/movement-documents hands SALE/ORDER bodies to createOrder:
 * the customer is required, every line needs a known product, and the chosen warehouse must hold
 * the quantity (table "stockBalances", key "warehouseId|productId"), which the order then takes out;
 * status NEW. POST /api/movement-documents/{id}/status moves an order NEW → CONFIRMED | CANCELLED,
 * CONFIRMED → SHIPPED | CANCELLED, SHIPPED → DELIVERED (others 409); cancelling puts the goods back.
 * (updateOrderStatus answers null for other documents: a route serving that path for them calls it first.)
 * POST /api/orders/{id}/items/{itemId}/lot (lotId, reason) keeps the picked lot on the order line
 * (stockLotId): a lot of the order's warehouse and product with the line's quantity available.
 * Bootstrap section "salesOrders" lists the orders (with since: those changed at or after it).
 * HoReCa notes: PUT /api/horeca/note-settings
 * (owners, directors, admins) switches them for the organization; GET /api/horeca/orders/{id}/notes
 * gives the index (an order shipped or delivered has one issue), POST creates a note for an issue
 * (a second one needs supersedesId of the latest note and a reason: a correction, next revision),
 * GET …/notes/{noteId}/pdf draws it (orientation PORTRAIT | LANDSCAPE).
 * GET /api/products/price-list?mode&format[&query&category&productId…]: active products with the
 * retail or wholesale price as JSON (OperationPriceListDto), PDF or XLSX.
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
import io.ktor.server.routing.put
import java.io.ByteArrayOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.longOrNull

@Serializable private class OrderStatusBody(val status: String, val comment: String = "")
@Serializable private class OrderLotBody(val lotId: String, val reason: String = "")
@Serializable private class HorecaSettingsBody(val enabled: Boolean)
@Serializable private class HorecaSettings(val enabled: Boolean, val canManage: Boolean)
@Serializable private class HorecaIssue(val id: String, val date: String, val amount: Long)
@Serializable private class HorecaNote(val id: String, val issueId: String, val number: String, val revision: Int, val date: String, val orderId: String = "", val reason: String = "")
@Serializable private class HorecaIndex(val enabled: Boolean, val issues: List<HorecaIssue>, val documents: List<HorecaNote>, val canCorrect: Boolean)
@Serializable private class HorecaNoteBody(val issueId: String, val supersedesId: String? = null, val reason: String = "")
@Serializable private class PriceLine(val id: String, val name: String, val sku: String, val unit: String, val category: String, val retailPriceTenge: Long?, val wholesalePriceTenge: Long?)
@Serializable private class PriceList(
    val title: String, val organization: String, val branch: String, val address: String, val date: String, val currency: String,
    val module: String, val mode: String, val categories: List<String>, val rows: List<PriceLine>,
)

private val ORDER_TYPES = setOf("SALE", "ORDER")
private val ORDER_STEPS = mapOf("NEW" to setOf("CONFIRMED", "CANCELLED"), "CONFIRMED" to setOf("SHIPPED", "CANCELLED"), "SHIPPED" to setOf("DELIVERED"))

private fun JsonObject.whole(key: String): Long = (this[key] as? JsonPrimitive)?.longOrNull ?: 0L
private fun JsonObject.with(vararg values: Pair<String, Any>): JsonObject = JsonObject(this + values.map { (key, value) ->
    key to when (value) { is Number -> JsonPrimitive(value); is Boolean -> JsonPrimitive(value); else -> JsonPrimitive(value.toString()) }
})

private fun StubBackend.mayManage(session: StubSession): Boolean = users[session.userId]?.kind?.uppercase() in managingKinds

private fun StubBackend.requireOrders(session: StubSession) {
    val user = users[session.userId] ?: stubError(HttpStatusCode.Unauthorized, "SESSION_EXPIRED", "session not found or expired")
    if (!mayManage(session) && "orders.create" !in user.permissions) stubError(HttpStatusCode.Forbidden, "FORBIDDEN", "Недостаточно прав для заказов")
}

private fun StubBackend.orderTable(org: String) = store(org).table<JsonObject>("movementDocuments")
private fun StubBackend.order(org: String, id: String?): JsonObject =
    orderTable(org)[id]?.takeIf { it.str("type") in ORDER_TYPES } ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "Заказ не найден")

/** Adds delta to the stock of the order's warehouse for each line (negative takes goods out). */
private fun StubBackend.moveOrderStock(org: String, warehouseId: String, items: List<DocumentItem>, sign: Int) {
    val stock = store(org).table<JsonObject>("stockBalances")
    items.forEach { item ->
        val key = "$warehouseId|${item.productId}"
        val balance = stock[key] ?: return@forEach
        val quantity = (Math.round(balance.num("quantity") * 1000) + sign * Math.round(item.quantity * 1000)) / 1000.0
        stock[key] = balance.with("quantity" to quantity, "availableQuantity" to quantity, "lowStock" to (quantity <= balance.num("minStock")), "updatedAt" to now())
    }
}

/** A new sales order from the body RetailRoutes received; see the header for the rules. */
fun StubBackend.createOrder(session: StubSession, body: MovementBody, warehouse: StubWarehouse): StubMovementDocument = locked {
    val org = session.organizationId
    requireOrders(session)
    if (body.counterpartyName.isBlank() && body.counterpartyId.isNullOrBlank()) stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "Не указан клиент")
    if (body.items.isEmpty() || body.items.any { it.quantity <= 0.0 || it.productId.isNullOrBlank() }) {
        stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "В заказе нет строк с товаром и количеством")
    }
    val products = store(org).table<JsonObject>("products")
    val stock = store(org).table<JsonObject>("stockBalances")
    val items = body.items.mapIndexed { index, item ->
        val product = products[item.productId] ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "Товар не найден")
        val price = item.priceTenge.takeIf { it > 0 } ?: product.whole("wholesalePriceTenge").takeIf { it > 0 } ?: product.whole("salePriceTenge")
        DocumentItem("${index + 1}", "", item.productId, item.productName.ifBlank { product.str("name") }, item.quantity, price,
            item.amountTenge.takeIf { it > 0 } ?: (Math.round(item.quantity * 1000) * price / 1000), item.comment)
    }
    items.groupBy { it.productId }.forEach { (productId, lines) ->
        val available = stock["${warehouse.id}|$productId"]?.num("quantity") ?: 0.0
        val wanted = lines.sumOf { it.quantity }
        if (Math.round(wanted * 1000) > Math.round(available * 1000)) {
            stubError(HttpStatusCode.Conflict, "INSUFFICIENT_STOCK", "«${lines.first().productName}»: на складе $available, в заказе $wanted")
        }
    }
    val counterparty = store(org).table<JsonObject>("counterparties").values.firstOrNull {
        it.str("id") == body.counterpartyId || it.str("name").equals(body.counterpartyName.trim(), ignoreCase = true)
    }
    val now = now()
    val count = orderTable(org).values.count { it.str("type") in ORDER_TYPES } + 1
    val document = StubMovementDocument(
        newId("ord"), org, body.type, body.number.ifBlank { "ЗК-%05d".format(count) }, "NEW", warehouse.id, warehouse.name,
        counterparty?.str("id") ?: body.counterpartyId, counterparty?.str("name") ?: body.counterpartyName.trim(), "",
        body.documentDate.ifBlank { localDate(branches[warehouse.branchId]?.timeZoneId ?: "Asia/Almaty", now).toString() },
        items.sumOf { it.amountTenge }, body.comment, items, now, body.idempotencyKey,
    )
    orderTable(org)[document.id] = stubJson.encodeToJsonElement(StubMovementDocument.serializer(), document).jsonObject.with("updatedAt" to now)
    moveOrderStock(org, warehouse.id, items, -1)
    document
}

/** The order with its new status (see the header), or null when the document is not an order. */
fun StubBackend.updateOrderStatus(session: StubSession, id: String?, newStatus: String): JsonObject? = locked {
    val org = session.organizationId
    val order = orderTable(org)[id]?.takeIf { it.str("type") in ORDER_TYPES } ?: return@locked null
    requireOrders(session)
    val status = newStatus.trim().uppercase()
    if (status !in ORDER_STEPS[order.str("status")].orEmpty()) {
        stubError(HttpStatusCode.Conflict, "INVALID_STATUS_TRANSITION", "Заказ ${order.str("number")}: из статуса ${order.str("status")} нельзя перейти в $status")
    }
    if (status == "CANCELLED") moveOrderStock(org, order.str("warehouseId"), stubJson.decodeFromJsonElement(StubMovementDocument.serializer(), order).items, +1)
    order.with("status" to status, "updatedAt" to now()).also { orderTable(org)[it.str("id")] = it }
}

private fun StubBackend.horecaEnabled(org: String): Boolean =
    (store(org).table<JsonObject>("horecaSettings")["settings"]?.get("enabled") as? JsonPrimitive)?.booleanOrNull == true

private fun StubBackend.horecaNotes(org: String, orderId: String): List<HorecaNote> =
    store(org).table<JsonObject>("horecaNotes").values.map { stubJson.decodeFromJsonElement(HorecaNote.serializer(), it) }.filter { it.orderId == orderId }

private fun StubBackend.horecaIndex(session: StubSession, orderId: String): HorecaIndex = locked {
    val order = order(session.organizationId, orderId)
    val issues = if (order.str("status") in setOf("SHIPPED", "DELIVERED")) listOf(HorecaIssue("$orderId-issue", order.str("documentDate"), order.whole("amountTenge"))) else emptyList()
    HorecaIndex(horecaEnabled(session.organizationId), issues, horecaNotes(session.organizationId, orderId).sortedBy { it.revision }, mayManage(session))
}

private fun csvXml(value: String) = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

/** A one-sheet workbook with inline strings: the header row, then one row per line. */
private fun priceListXlsx(list: PriceList): ByteArray {
    val rows = listOf(listOf("Товар", "Артикул", "Ед.", "Категория", "Розница", "Опт")) +
        list.rows.map { listOf(it.name, it.sku, it.unit, it.category, it.retailPriceTenge?.toString().orEmpty(), it.wholesalePriceTenge?.toString().orEmpty()) }
    val sheet = rows.joinToString("", "<worksheet xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\"><sheetData>", "</sheetData></worksheet>") { row ->
        row.joinToString("", "<row>", "</row>") { "<c t=\"inlineStr\"><is><t>${csvXml(it)}</t></is></c>" }
    }
    val files = mapOf(
        "[Content_Types].xml" to "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\"><Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/><Default Extension=\"xml\" ContentType=\"application/xml\"/><Override PartName=\"/xl/workbook.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet.main+xml\"/><Override PartName=\"/xl/worksheets/sheet1.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.spreadsheetml.worksheet+xml\"/></Types>",
        "_rels/.rels" to "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\"><Relationship Id=\"r1\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument\" Target=\"xl/workbook.xml\"/></Relationships>",
        "xl/workbook.xml" to "<workbook xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\" xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\"><sheets><sheet name=\"Price\" sheetId=\"1\" r:id=\"r1\"/></sheets></workbook>",
        "xl/_rels/workbook.xml.rels" to "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\"><Relationship Id=\"r1\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/worksheet\" Target=\"worksheets/sheet1.xml\"/></Relationships>",
        "xl/worksheets/sheet1.xml" to sheet,
    )
    val out = ByteArrayOutputStream()
    ZipOutputStream(out).use { zip -> files.forEach { (name, text) -> zip.putNextEntry(ZipEntry(name)); zip.write(text.toByteArray()); zip.closeEntry() } }
    return out.toByteArray()
}

fun Route.ordersRoutes(stub: StubBackend) {
    stub.bootstrapSection("salesOrders") { session, since ->
        JsonArray(stub.locked {
            stub.orderTable(session.organizationId).values.filter { it.str("type") in ORDER_TYPES && (since == null || it.whole("updatedAt") >= since) }
                .sortedByDescending { it.whole("createdAt") }
        })
    }

    // A lot of the order's warehouse picked for one order line, with a reason; the order answers with its lines.
    post("/api/orders/{id}/items/{itemId}/lot") {
        val session = call.session(stub)
        val body = call.receive<OrderLotBody>()
        if (body.reason.isBlank()) stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "Укажите причину выбора партии")
        val updated = stub.locked {
            stub.requireOrders(session)
            val org = session.organizationId
            val order = stub.order(org, call.parameters["id"])
            val items = (order["items"] as? JsonArray).orEmpty().map { it as JsonObject }
            val item = items.firstOrNull { it.str("id") == call.parameters["itemId"] } ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "Строка заказа не найдена")
            val lot = stub.lots(org, order.str("warehouseId")).firstOrNull { it.id == body.lotId && it.productId == item.str("productId") }
                ?: stubError(HttpStatusCode.Conflict, "LOT_NOT_AVAILABLE", "Партия не найдена на складе заказа для этого товара")
            if ((lot.available.toDoubleOrNull() ?: 0.0) < ((item["quantity"] as? JsonPrimitive)?.doubleOrNull ?: 0.0)) {
                stubError(HttpStatusCode.Conflict, "LOT_NOT_AVAILABLE", "В партии ${lot.number} доступно только ${lot.available}")
            }
            val lines = JsonArray(items.map { if (it === item) it.with("stockLotId" to lot.id, "comment" to body.reason.trim()) else it })
            JsonObject(order + ("items" to lines)).with("updatedAt" to stub.now()).also { stub.orderTable(org)[it.str("id")] = it }
        }
        stub.publishChange(session.organizationId, "MOVEMENT_DOCUMENT")
        call.respond(updated)
    }

    post("/api/movement-documents/{id}/status") {
        val session = call.session(stub)
        val body = call.receive<OrderStatusBody>()
        val id = call.parameters["id"]
        // Orders change status here; stock documents (goods in, write-offs, transfers …) in StockRoutes.
        stub.updateOrderStatus(session, id, body.status)?.let {
            stub.publishChange(session.organizationId, "MOVEMENT_DOCUMENT")
            return@post call.respond(it)
        }
        val updated = stub.stockDocumentStatus(session, id, body.status.trim().uppercase(), body.comment)
            ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "Документ не найден")
        stub.publishChange(session.organizationId, "MOVEMENT_DOCUMENT")
        call.respond(updated)
    }

    put("/api/horeca/note-settings") {
        val session = call.session(stub)
        val body = call.receive<HorecaSettingsBody>()
        if (!stub.mayManage(session)) stubError(HttpStatusCode.Forbidden, "FORBIDDEN", "Настройки накладных HoReCa меняет руководитель")
        stub.locked { stub.store(session.organizationId).table<JsonObject>("horecaSettings")["settings"] = JsonObject(mapOf("enabled" to JsonPrimitive(body.enabled))) }
        stub.publishChange(session.organizationId, "SETTINGS")
        call.respond(HorecaSettings(body.enabled, true))
    }

    get("/api/horeca/orders/{orderId}/notes") {
        val session = call.session(stub)
        call.respond(stub.horecaIndex(session, call.parameters["orderId"].orEmpty()))
    }

    post("/api/horeca/orders/{orderId}/notes") {
        val session = call.session(stub)
        val orderId = call.parameters["orderId"].orEmpty()
        val body = call.receive<HorecaNoteBody>()
        val note = stub.locked {
            val index = stub.horecaIndex(session, orderId)
            if (!index.enabled) stubError(HttpStatusCode.Conflict, "HORECA_NOTES_DISABLED", "Накладные HoReCa выключены")
            if (index.issues.none { it.id == body.issueId }) stubError(HttpStatusCode.Conflict, "NO_RELEASE", "Накладная доступна после отпуска товара")
            val previous = index.documents.filter { it.issueId == body.issueId }.maxByOrNull { it.revision }
            if (previous != null && (body.supersedesId != previous.id || body.reason.isBlank())) {
                stubError(HttpStatusCode.Conflict, "NOTE_EXISTS", "Накладная уже есть: исправление требует причины")
            }
            val count = stub.store(session.organizationId).table<JsonObject>("horecaNotes").size + 1
            val created = HorecaNote(stub.newId("hn"), body.issueId, previous?.number ?: "HN-%05d".format(count), (previous?.revision ?: 0) + 1,
                stub.localDate("Asia/Almaty").toString(), orderId, body.reason.trim())
            stub.store(session.organizationId).table<JsonObject>("horecaNotes")[created.id] = stubJson.encodeToJsonElement(HorecaNote.serializer(), created).jsonObject
            created
        }
        stub.publishChange(session.organizationId, "MOVEMENT_DOCUMENT")
        call.respond(note)
    }

    get("/api/horeca/orders/{orderId}/notes/{noteId}/pdf") {
        val session = call.session(stub)
        val document = stub.locked {
            val org = session.organizationId
            val order = stubJson.decodeFromJsonElement(StubMovementDocument.serializer(), stub.order(org, call.parameters["orderId"]))
            val note = stub.horecaNotes(org, order.id).firstOrNull { it.id == call.parameters["noteId"] }
                ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "Накладная не найдена")
            ReceiptDocument(
                org, stub.organizations[org]?.name.orEmpty(), "Накладная HoReCa · ${order.counterpartyName}", order.warehouseName, note.id,
                "${note.number} ред. ${note.revision}", note.date, "", order.items.map { ReceiptLine(it.productName, it.quantity, it.priceTenge, it.amountTenge) },
                order.amountTenge, "", emptyList(), note.reason,
            )
        }
        val width = if (call.request.queryParameters["orientation"] == "LANDSCAPE") 297 else 210
        call.respondBytes(receiptPdf(document, width), ContentType.Application.Pdf)
    }

    get("/api/products/price-list") {
        val session = call.session(stub)
        val query = call.request.queryParameters
        val mode = query["mode"]?.uppercase() ?: "RETAIL"
        val ids = query.getAll("productId").orEmpty().toSet()
        val list = stub.locked {
            val org = stub.organizations[session.organizationId]
            val branch = stub.branches[query["branchId"] ?: session.activeBranchId]
            val products = stub.store(session.organizationId).table<JsonObject>("products").values
                .filter { (it["isActive"] as? JsonPrimitive)?.booleanOrNull != false }
                .filter { ids.isEmpty() || it.str("id") in ids }
                .filter { query["query"].isNullOrBlank() || "${it.str("name")} ${it.str("sku")}".contains(query["query"]!!, ignoreCase = true) }
                .filter { query["category"].isNullOrBlank() || it.str("category") == query["category"] }
                .sortedBy { it.str("name") }
            PriceList(
                if (mode == "WHOLESALE") "Оптовый прайс-лист" else "Розничный прайс-лист", org?.name.orEmpty(), branch?.name.orEmpty(), branch?.address.orEmpty(),
                stub.localDate(branch?.timeZoneId ?: "Asia/Almaty").toString(), "KZT", org?.module ?: "DISTRIBUTION", mode,
                products.map { it.str("category") }.filter { it.isNotBlank() }.distinct().sorted(),
                products.map { p ->
                    val wholesale = p.whole("wholesalePriceTenge").takeIf { it > 0 } ?: p.whole("salePriceTenge")
                    PriceLine(p.str("id"), p.str("name"), p.str("sku"), p.str("unit").ifBlank { "шт" }, p.str("category"),
                        p.whole("salePriceTenge").takeIf { mode == "RETAIL" }, wholesale.takeIf { mode == "WHOLESALE" })
                },
            )
        }
        when (query["format"]?.uppercase()) {
            "PDF" -> call.respondBytes(receiptPdf(ReceiptDocument(
                session.organizationId, list.organization, list.title, list.address, "price", list.branch, list.date, "",
                list.rows.map { ReceiptLine("${it.name} (${it.sku})", 1.0, it.retailPriceTenge ?: it.wholesalePriceTenge ?: 0, it.retailPriceTenge ?: it.wholesalePriceTenge ?: 0) },
                0, "", emptyList(),
            ), 210), ContentType.Application.Pdf)
            "XLSX" -> call.respondBytes(priceListXlsx(list), ContentType.parse("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"))
            else -> call.respond(list)
        }
    }
}
