// Stand-in for the program's backend (the real server can't be had): warehouses, stock documents, packagings and lots.
/*
 * Works on RetailRoutes' tables ("warehouses", "stockBalances", "movementDocuments") and
 * ProductRoutes' "products". POST /api/movement-documents hands every type but GOODS_IN and
 * GOODS_RETURN_OUT to postStockDocument: INITIAL_BALANCE adds stock; WRITE_OFF and GOODS_RETURN_IN
 * (back to the supplier) take it away, refused with 409 INSUFFICIENT_STOCK above the balance;
 * INTERNAL_TRANSFER moves it to destinationWarehouseId (another warehouse, same refusal);
 * INVENTORY sets the counted actualQuantity (expected = the balance, discrepancy = the difference).
 * A DRAFT document is stored without touching stock; POST /api/movement-documents/{id}/status
 * posts it (ACCEPTED) or cancels it (CANCELLED; a posted one is reversed, which needs a comment).
 * GET /api/movement-documents/{id} (a sales receipt too, as its SALE document), /{id}/pdf, /approval-policy. POST /api/warehouses (name
 * required, unique per branch; isDefault moves the branch's default), /api/warehouses/cancel
 * (COMMITTED when the idempotency key already made one, else CANCELLED), GET
 * /api/warehouses/capabilities. POST /api/products/bulk (each row as POST /api/products).
 * GET|POST /api/product-packagings (table "productPackagings"; factor > 0, a stale revision 409).
 * GET /api/stock-lots?warehouseId: one lot per posted incoming line, used up first-in first-out by
 * what the balance lacks; its expiresOn is the line's expiryDate, its status computed from it.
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
import java.math.BigDecimal
import java.time.LocalDate
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.encodeToJsonElement

@Serializable
class StockStatusBody(val status: String, val comment: String = "")

@Serializable
class WarehouseBody(
    val id: String? = null, val name: String = "", val address: String = "", val branchId: String = "",
    val isDefault: Boolean = false, val isActive: Boolean = true, val idempotencyKey: String = "",
)

@Serializable
class WarehouseResolution(val status: String, val warehouse: StubWarehouse? = null)

@Serializable
class Transition(
    val fromStatus: String, val toStatus: String, val title: String, val permissionHint: String,
    val requiresComment: Boolean, val affectsStock: Boolean, val documentTypes: List<String>,
)

@Serializable
class ApprovalPolicy(val status: String, val documentTypes: List<String>, val transitions: List<Transition>, val generatedAt: Long)

@Serializable
class Packaging(
    val id: String? = null, val productId: String, val label: String, val baseFactor: String, val barcode: String? = "",
    val active: Boolean = true, val revision: Int? = null,
)

@Serializable
class Lot(
    val id: String, val productId: String, val productName: String, val warehouseId: String, val number: String,
    val supplierId: String?, val receiptId: String?, val receiptItemId: String?, val receivedOn: String?,
    val productionDate: String?, val expiresOn: String?, val expirationStatus: String, val initialQuantity: String,
    val quantity: String, val reserved: String, val available: String, val unitCostTenge: Long?,
)

private val STOCK_TYPES = listOf("GOODS_IN", "GOODS_RETURN_IN", "GOODS_RETURN_OUT", "WRITE_OFF", "INTERNAL_TRANSFER", "INVENTORY", "INITIAL_BALANCE")

private fun qty(milli: Long) = milli / 1000.0

private fun StubBackend.warehouseTable(org: String) = json(org, "warehouses", StubWarehouse.serializer())

/** Stock changes a posted document makes: (warehouse, product, signed quantity); sign -1 reverses them. */
private fun StubBackend.effects(doc: StubMovementDocument, sign: Int = 1): List<Triple<String, String, Double>> =
    doc.items.flatMap { item ->
        val product = item.productId!!
        when (doc.type) {
            "GOODS_IN", "GOODS_RETURN_OUT", "INITIAL_BALANCE" -> listOf(Triple(doc.warehouseId!!, product, item.quantity))
            "GOODS_RETURN_IN", "WRITE_OFF" -> listOf(Triple(doc.warehouseId!!, product, -item.quantity))
            "INTERNAL_TRANSFER" -> listOf(Triple(doc.warehouseId!!, product, -item.quantity), Triple(doc.destinationWarehouseId!!, product, item.quantity))
            else -> listOf(Triple(doc.warehouseId!!, product, item.discrepancyQuantity))
        }
    }.map { (w, p, q) -> Triple(w, p, q * sign) }

/** Applies the changes, refusing the whole document when any warehouse would go below zero. */
private fun StubBackend.applyStock(org: String, changes: List<Triple<String, String, Double>>) {
    changes.groupBy { it.first to it.second }.forEach { (key, list) ->
        val after = milli(available(org, key.first, key.second)) + list.sumOf { milli(it.third) }
        if (after < 0) {
            val name = store(org).table<JsonObject>("products")[key.second]?.let { (it["name"] as? JsonPrimitive)?.contentOrNull }
            stubError(HttpStatusCode.Conflict, "INSUFFICIENT_STOCK", "Недостаточно остатка: $name (есть ${available(org, key.first, key.second)})")
        }
    }
    changes.forEach { (w, p, q) -> move(org, warehouse(org, w), p, q) }
}

internal fun StubBackend.postStockDocument(session: StubSession, body: MovementBody): StubMovementDocument {
    val org = session.organizationId
    if (body.type !in STOCK_TYPES) stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "Неизвестный тип документа ${body.type}")
    require(session, "inventory.manage", "movement.create")
    if (body.items.isEmpty() || body.items.any { it.productId.isNullOrBlank() || it.quantity < 0.0 || (body.type != "INVENTORY" && it.quantity == 0.0) }) {
        stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "В документе нет строк с товаром и количеством")
    }
    val source = warehouse(org, body.warehouseId)
    val destination = if (body.type == "INTERNAL_TRANSFER") warehouse(org, body.destinationWarehouseId) else null
    if (destination?.id == source.id) stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "Склад-получатель должен отличаться от склада-отправителя")
    val products = store(org).table<JsonObject>("products")
    val items = body.items.mapIndexed { index, item ->
        val product = products[item.productId] ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "Товар не найден")
        val expected = available(org, source.id, item.productId!!)
        val counted = if (body.type == "INVENTORY") item.actualQuantity.takeIf { it > 0.0 } ?: item.quantity else item.quantity
        DocumentItem(
            "${index + 1}", "", item.productId, item.productName.ifBlank { (product["name"] as? JsonPrimitive)?.contentOrNull.orEmpty() }, counted,
            item.priceTenge, lineAmount(counted, item.priceTenge), item.comment,
            expectedQuantity = if (body.type == "INVENTORY") expected else 0.0, actualQuantity = counted,
            discrepancyQuantity = if (body.type == "INVENTORY") qty(milli(counted) - milli(expected)) else 0.0, expiryDate = item.expiryDate,
        )
    }
    val now = now()
    val document = StubMovementDocument(
        newId("doc"), org, body.type, body.number.ifBlank { "${body.type.take(2)}-%05d".format(documents(org).values.count { it.type == body.type } + 1) },
        if (body.status == "DRAFT") "DRAFT" else "ACCEPTED", source.id, source.name, body.counterpartyId, body.counterpartyName, "",
        body.documentDate.ifBlank { localStamp(source.branchId, now).take(10) }, items.sumOf { it.amountTenge }, body.comment, items, now,
        body.idempotencyKey, destinationWarehouseId = destination?.id, destinationWarehouseName = destination?.name.orEmpty(),
    )
    if (document.status == "ACCEPTED") applyStock(org, effects(document))
    documents(org)[document.id] = document
    return document
}

/**
 * The status change of a stock document (POST /api/movement-documents/{id}/status, which the orders
 * routes answer): null for an order or an unknown id, which the orders routes handle themselves.
 */
internal fun StubBackend.stockDocumentStatus(session: StubSession, id: String?, status: String, comment: String): StubMovementDocument? {
    val type = locked { store(session.organizationId).table<JsonObject>("movementDocuments")[id]?.get("type") as? JsonPrimitive }?.contentOrNull
    return if (type == null || type == "SALE" || type == "ORDER") null else changeStatus(session, id, StockStatusBody(status, comment))
}

/** A document with a new status: DRAFT → ACCEPTED posts it, ACCEPTED → CANCELLED reverses it. */
private fun StubBackend.changeStatus(session: StubSession, id: String?, body: StockStatusBody): StubMovementDocument = locked {
    val org = session.organizationId
    require(session, "inventory.manage", "movement.create")
    val doc = documents(org)[id] ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "Документ не найден")
    when {
        doc.status == "DRAFT" && body.status == "ACCEPTED" -> applyStock(org, effects(doc))
        doc.status == "DRAFT" && body.status == "CANCELLED" -> Unit
        doc.status == "ACCEPTED" && body.status == "CANCELLED" && doc.sourceReceiptId.isBlank() -> {
            if (body.comment.isBlank()) stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "Укажите причину отмены")
            applyStock(org, effects(doc, -1))
        }
        else -> stubError(HttpStatusCode.Conflict, "INVALID_STATUS_TRANSITION", "Переход ${doc.status} → ${body.status} недоступен")
    }
    val changed = stubJson.decodeFromJsonElement(StubMovementDocument.serializer(), JsonObject(
        stubJson.encodeToJsonElement(doc) as JsonObject + ("status" to JsonPrimitive(body.status)) +
            ("comment" to JsonPrimitive(listOf(doc.comment, body.comment).filter { it.isNotBlank() }.joinToString(" / "))) + ("updatedAt" to JsonPrimitive(now())),
    ))
    documents(org)[changed.id] = changed
    changed
}

private fun StubBackend.saveWarehouse(session: StubSession, body: WarehouseBody): StubWarehouse = locked {
    val org = session.organizationId
    require(session, "warehouses.manage", "inventory.manage")
    val keys = store(org).table<String>("warehouseKeys")
    keys[body.idempotencyKey]?.let { id -> warehouseTable(org)[id]?.let { return@locked it } }
    val name = body.name.trim()
    if (name.isEmpty()) stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "Укажите название склада")
    val branch = branches[body.branchId]?.takeIf { it.organizationId == org } ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "Филиал не найден")
    val all = warehousesOf(org)
    if (all.any { it.branchId == branch.id && it.id != body.id && it.name.equals(name, ignoreCase = true) }) {
        stubError(HttpStatusCode.Conflict, "CONFLICT", "Склад «$name» в этом филиале уже есть")
    }
    val previous = body.id?.let { id -> all.firstOrNull { it.id == id } ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "Склад не найден") }
    val saved = StubWarehouse(previous?.id ?: newId("wh"), org, name, body.address.trim(), branch.id, branch.name, body.isDefault, body.isActive, previous?.createdAt ?: now())
    if (saved.isDefault) {
        all.filter { it.branchId == branch.id && it.isDefault && it.id != saved.id }.forEach {
            warehouseTable(org)[it.id] = StubWarehouse(it.id, org, it.name, it.address, it.branchId, it.branchName, false, it.isActive, it.createdAt)
        }
        branch.defaultWarehouseId = saved.id
        branch.defaultWarehouseName = saved.name
    }
    warehouseTable(org)[saved.id] = saved
    if (body.idempotencyKey.isNotBlank()) keys[body.idempotencyKey] = saved.id
    saved
}

/** The statuses the lots' expiry filter knows: UNKNOWN without a date, EXPIRED before today, EXPIRING within 30 days, else OK. */
private fun expirationStatus(expiresOn: String, today: LocalDate): String {
    val date = runCatching { LocalDate.parse(expiresOn.take(10)) }.getOrNull() ?: return "UNKNOWN"
    return when { date.isBefore(today) -> "EXPIRED"; date.isAfter(today.plusDays(30)) -> "OK"; else -> "EXPIRING" }
}

/** The warehouse's lots: each posted incoming line is a lot; what the balance lacks is taken from the oldest. */
internal fun StubBackend.lots(org: String, warehouseId: String): List<Lot> = locked {
    val today = localDate(branches[warehousesOf(org).firstOrNull { it.id == warehouseId }?.branchId]?.timeZoneId ?: "Asia/Almaty")
    val incoming = documents(org).values.filter { it.status in POSTED }.sortedBy { it.createdAt }.flatMap { doc ->
        val into = when (doc.type) {
            "GOODS_IN", "INITIAL_BALANCE", "GOODS_RETURN_OUT" -> doc.warehouseId
            "INTERNAL_TRANSFER" -> doc.destinationWarehouseId
            else -> null
        }
        if (into != warehouseId) emptyList() else doc.items.map { doc to it }
    }
    incoming.groupBy { it.second.productId!! }.flatMap { (productId, lines) ->
        var used = (lines.sumOf { milli(it.second.quantity) } - milli(available(org, warehouseId, productId))).coerceAtLeast(0)
        lines.map { (doc, item) ->
            val take = minOf(used, milli(item.quantity)).coerceAtLeast(0)
            used -= take
            val left = qty(milli(item.quantity) - take).toString()
            Lot(
                "${doc.id}-${item.id}", productId, item.productName, warehouseId, "${doc.number}/${item.id}", doc.counterpartyId,
                doc.id, item.id, doc.documentDate, null, item.expiryDate.ifBlank { null }, expirationStatus(item.expiryDate, today), item.quantity.toString(), left, "0", left, item.priceTenge,
            )
        }
    }
}

private fun StubBackend.savePackaging(session: StubSession, body: Packaging): Packaging = locked {
    val org = session.organizationId
    require(session, "inventory.manage")
    val table = json(org, "productPackagings", Packaging.serializer())
    if (store(org).table<JsonObject>("products")[body.productId] == null) stubError(HttpStatusCode.NotFound, "NOT_FOUND", "Товар не найден")
    if (body.label.isBlank()) stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "Укажите название упаковки")
    if ((body.baseFactor.toBigDecimalOrNull() ?: BigDecimal.ZERO) <= BigDecimal.ZERO) stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "Коэффициент должен быть больше нуля")
    val previous = body.id?.let { table[it] ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "Упаковка не найдена") }
    if (previous != null && previous.revision != body.revision) stubError(HttpStatusCode.Conflict, "CONFLICT", "Упаковку уже изменили")
    val id = previous?.id ?: newId("pack")
    val saved = Packaging(id, body.productId, body.label.trim(), body.baseFactor, body.barcode.orEmpty(), body.active, (previous?.revision ?: 0) + 1)
    table[id] = saved
    saved
}

fun Route.stockRoutes(stub: StubBackend) {
    get("/api/movement-documents/approval-policy") {
        call.session(stub)
        val hint = "inventory.manage"
        call.respond(ApprovalPolicy("READY", STOCK_TYPES, listOf(
            Transition("DRAFT", "ACCEPTED", "Провести", hint, false, true, STOCK_TYPES),
            Transition("DRAFT", "CANCELLED", "Отменить черновик", hint, false, false, STOCK_TYPES),
            Transition("ACCEPTED", "CANCELLED", "Отменить проведение", hint, true, true, STOCK_TYPES - "GOODS_RETURN_OUT"),
        ), stub.now()))
    }

    get("/api/movement-documents/{id}") {
        val session = call.session(stub)
        call.respond(stub.locked { stub.documents(session.organizationId)[call.parameters["id"]] ?: stub.saleDocument(session.organizationId, call.parameters["id"]) }
            ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "Документ не найден"))
    }

    get("/api/movement-documents/{id}/pdf") {
        val session = call.session(stub)
        val doc = stub.locked { stub.documents(session.organizationId)[call.parameters["id"]] } ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "Документ не найден")
        val place = listOf(doc.warehouseName, doc.destinationWarehouseName).filter { it.isNotBlank() }.joinToString(" → ")
        val page = ReceiptDocument(
            doc.organizationId, stub.organizations[doc.organizationId]?.name.orEmpty(), place, "", doc.id, doc.number, doc.documentDate, doc.counterpartyName,
            doc.items.map { ReceiptLine(it.productName, it.quantity, it.priceTenge, it.amountTenge) }, doc.amountTenge, "", emptyList(), doc.status,
        )
        call.respondBytes(receiptPdf(page, 80), ContentType.Application.Pdf)
    }

    get("/api/warehouses/capabilities") {
        call.session(stub)
        call.respond(mapOf("idempotencyVersion" to 1, "cancellationVersion" to 1))
    }

    post("/api/warehouses") {
        val session = call.session(stub)
        val saved = stub.saveWarehouse(session, call.receive())
        stub.publishChange(session.organizationId, "WAREHOUSE", saved.branchId)
        call.respond(saved)
    }

    post("/api/warehouses/cancel") {
        val session = call.session(stub)
        val body = call.receive<WarehouseBody>()
        val made = stub.locked {
            stub.store(session.organizationId).table<String>("warehouseKeys")[body.idempotencyKey]?.let { stub.warehouseTable(session.organizationId)[it] }
        }
        call.respond(if (made != null) WarehouseResolution("COMMITTED", made) else WarehouseResolution("CANCELLED"))
    }

    post("/api/products/bulk") {
        val session = call.session(stub)
        val rows = call.receive<JsonArray>().map { it as JsonObject }
        val saved = stub.locked { rows.map { stub.upsertProduct(session, it) } }
        stub.publishChange(session.organizationId, "PRODUCT")
        call.respond(JsonArray(saved))
    }

    get("/api/product-packagings") {
        val session = call.session(stub)
        call.respond(stub.locked { stub.json(session.organizationId, "productPackagings", Packaging.serializer()).values })
    }

    post("/api/product-packagings") {
        val session = call.session(stub)
        val saved = stub.savePackaging(session, call.receive())
        stub.publishChange(session.organizationId, "PRODUCT")
        call.respond(saved)
    }

    get("/api/stock-lots") {
        val session = call.session(stub)
        call.respond(stub.lots(session.organizationId, stub.warehouse(session.organizationId, call.query("warehouseId")).id))
    }
}
