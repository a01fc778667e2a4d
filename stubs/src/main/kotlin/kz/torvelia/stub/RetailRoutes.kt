// Stand-in for the program's backend (the real server can't be had): warehouses, stock, goods movements, retail sales, shifts and cash.
/*
 * One stock for everything: table "stockBalances" ("warehouseId|productId" → the balance) is what
 * goods-in, sales and returns move and what GET /api/stock-balances reads; products are
 * ProductRoutes' table "products". The tables of this file hold JsonObject records in the field
 * names of the program's DTOs, so other route files read them as they are: "warehouses"
 * (OperationWarehouseDto; every branch gets its default warehouse on the first read),
 * "stockBalances" (OperationStockBalanceDto), "movementDocuments" (OperationMovementDocumentDto),
 * "salesReceipts" (OperationSalesReceiptDto), "cashierShifts" (OperationCashierShiftDto),
 * "cashOperations" (OperationCashOperationDto).
 *
 * The bootstrap carries "recentMovementDocuments": the newest 500 of "movementDocuments", in a delta
 * those made or changed since the last answer.
 * GET /api/warehouses; GET /api/stock-balances[?warehouseId&productId];
 * GET|POST /api/movement-documents (GOODS_IN adds stock; GOODS_RETURN_OUT with sourceReceiptId
 * takes sold goods back into stock, at most what is left unreturned on each receipt line);
 * POST /api/sales-receipts (needs the open shift of the warehouse; stock, catalogue prices, price
 * overrides — only with pos.price.override — and payment are checked; a Kaspi part must be paid,
 * which the Kaspi stand-in never is); GET /api/sales-receipts[?shiftId&limit] (newest first, with
 * their returns); GET /api/sales-receipts/fast-buttons; GET /api/sales-receipts/{id}/document
 * [?returnId]; GET /api/sales-receipts/{id}/pdf; GET /api/cashier-shifts/current?warehouseId;
 * POST /api/cashier-shifts; POST /api/cashier-shifts/{id}/close (variance = counted − expected
 * cash); POST /api/cash-operations (CASH_IN, CASH_OUT, REFUND of a posted return's money).
 * The same idempotencyKey returns the record the first call made. Owners, directors and admins
 * may do everything; others need sales.create to sell, shift and refund, inventory.manage or
 * movement.create to receive goods.
 */
package kz.torvelia.stub

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.response.respondBytes
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import java.awt.Color
import java.awt.Font
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import javax.imageio.ImageIO
import kotlin.math.roundToLong
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.longOrNull

@Serializable
class StubWarehouse(
    val id: String, val organizationId: String, val name: String, val address: String = "",
    val branchId: String = "", val branchName: String = "", val isDefault: Boolean = false,
    val isActive: Boolean = true, val createdAt: Long,
)

@Serializable
class PriceOverride(val expectedCatalogPriceTenge: Long, val newPriceTenge: Long)

@Serializable
class DocumentItem(
    val id: String = "", val sourceReceiptItemId: String = "", val productId: String? = null, val productName: String = "",
    val quantity: Double, val priceTenge: Long = 0, val amountTenge: Long = 0, val comment: String = "",
    val priceOverride: PriceOverride? = null, val expectedQuantity: Double = 0.0, val actualQuantity: Double = 0.0,
    val discrepancyQuantity: Double = 0.0, val procurementLineId: String? = null, val expiryDate: String = "",
)

@Serializable
class MovementBody(
    val type: String, val number: String = "", val warehouseId: String? = null, val counterpartyId: String? = null,
    val counterpartyName: String = "", val sourceReceiptId: String = "", val documentDate: String = "", val comment: String = "",
    val items: List<DocumentItem> = emptyList(), val idempotencyKey: String = "",
    val status: String = "", val destinationWarehouseId: String? = null,
)

@Serializable
class StubMovementDocument(
    val id: String, val organizationId: String, val type: String, val number: String, val status: String,
    val warehouseId: String?, val warehouseName: String, val counterpartyId: String?, val counterpartyName: String,
    val sourceReceiptId: String = "", val documentDate: String, val amountTenge: Long = 0, val comment: String = "",
    val items: List<DocumentItem>, val createdAt: Long, val idempotencyKey: String = "",
    val deliverySettlement: kotlinx.serialization.json.JsonObject? = null, // DeliveryRoutes' settlement of an order, passed through
    val destinationWarehouseId: String? = null, val destinationWarehouseName: String = "", val updatedAt: Long = 0,
)

@Serializable
class PaymentPart(val paymentMethod: String, val amountTenge: Long)

@Serializable
class SaleBody(
    val receiptNumber: String = "", val idempotencyKey: String = "", val warehouseId: String? = null,
    val customerId: String? = null, val customerName: String = "", val paymentMethod: String = "CASH",
    val paymentParts: List<PaymentPart> = emptyList(), val cashierName: String = "", val shiftId: String = "",
    val documentDate: String = "", val comment: String = "", val items: List<DocumentItem> = emptyList(),
    val priceMode: String = "RETAIL",
)

@Serializable
class ReturnSettlement(
    val returnDocumentId: String, val number: String, val status: String, val documentDate: String,
    val amountTenge: Long, val cashRefunded: Boolean, val refundOperationId: String,
)

@Serializable
class SettlementItem(val sourceItemId: String, val soldQuantity: Double, val returnedQuantity: Double, val remainingQuantity: Double)

@Serializable
class ReceiptSettlement(
    val deliveryId: String, val returnDocumentCount: Int, val returns: List<ReturnSettlement>, val items: List<SettlementItem>,
)

@Serializable
class StubReceipt(
    val id: String, val organizationId: String, val receiptNumber: String, val status: String, val warehouseId: String,
    val warehouseName: String, val customerId: String?, val customerName: String, val paymentMethod: String,
    val paymentParts: List<PaymentPart>, val cashierName: String, val shiftId: String, val documentDate: String,
    val amountTenge: Long, val comment: String, val items: List<DocumentItem>, val createdAt: Long, val priceMode: String,
    val idempotencyKey: String, val branchId: String, var deliverySettlement: ReceiptSettlement? = null,
)

@Serializable
class StubShift(
    val id: String, val organizationId: String, val branchId: String, val warehouseId: String, val cashierUserId: String,
    val cashierName: String, var status: String, val openingCashTenge: Long, var closingCashTenge: Long? = null,
    var receiptCount: Int = 0, var salesTotalTenge: Long = 0, var cashSalesTenge: Long = 0, var expectedCashTenge: Long,
    var cashVarianceTenge: Long? = null, val openedAt: Long, var closedAt: Long? = null,
)

@Serializable
class ShiftOpenBody(val warehouseId: String, val openingCashTenge: Long = 0, val idempotencyKey: String = "")

@Serializable
class ShiftCloseBody(val closingCashTenge: Long, val idempotencyKey: String = "")

@Serializable
class CashBody(
    val operationType: String, val amountTenge: Long, val idempotencyKey: String = "", val paymentDate: String = "",
    val cashierName: String = "", val shiftId: String = "", val comment: String = "", val sourceReceiptId: String = "",
    val sourceReceiptNumber: String = "", val sourceReturnDocumentId: String = "", val refundPaymentMethod: String = "",
    val correctionReason: String = "",
)

@Serializable
class StubCashOperation(
    val id: String, val organizationId: String, val operationType: String, val amountTenge: Long, val paymentDate: String,
    val cashierName: String, val shiftId: String, val comment: String, val sourceReceiptId: String, val sourceReceiptNumber: String,
    val sourceReturnDocumentId: String, val refundPaymentMethod: String, val correctionReason: String, val status: String,
    val createdAt: Long, val idempotencyKey: String,
)

@Serializable
class FastButton(val productId: String, val sku: String, val productName: String, val priceTenge: Long, val soldQuantity: Double, val lastSoldAt: Long, val reason: String)

@Serializable
class StockBalance(
    val warehouseId: String, val warehouseName: String, val branchId: String, val branchName: String, val productId: String,
    val sku: String, val barcode: String, val productName: String, val unit: String, val quantity: Double,
    val reservedQuantity: Double = 0.0, val availableQuantity: Double, val minStock: Double, val maxStock: Double,
    val lowStock: Boolean, val suggestedReorderQuantity: Double, val purchasePriceTenge: Long, val salePriceTenge: Long,
    val averageCostTenge: Long = purchasePriceTenge, val updatedAt: Long,
)

/** A table of JSON records in the DTO field names, read and written as T (write a changed record back with set). */
internal class JsonTable<T>(private val raw: LinkedHashMap<String, JsonObject>, private val serializer: KSerializer<T>) {
    operator fun get(id: String?): T? = id?.let { raw[it] }?.let { stubJson.decodeFromJsonElement(serializer, it) }
    operator fun set(id: String, record: T) {
        raw[id] = stubJson.encodeToJsonElement(serializer, record).jsonObject
    }
    val values: List<T> get() = raw.values.map { stubJson.decodeFromJsonElement(serializer, it) }
    val size: Int get() = raw.size
}

@Serializable
class ReceiptLine(val name: String, val quantity: Double, val unitPrice: Long, val amount: Long)

@Serializable
class ReceiptPayment(val method: String, val amount: Long)

@Serializable
class ReceiptDocument(
    val organizationId: String, val organization: String, val outlet: String, val address: String, val id: String,
    val number: String, val localDateTime: String, val cashier: String, val lines: List<ReceiptLine>, val total: Long,
    val paymentMethod: String, val paymentParts: List<ReceiptPayment>, val returnStatus: String = "",
    val originalReceiptId: String? = null, val originalReceiptNumber: String? = null,
)

internal val POSTED = setOf("ACCEPTED", "COMPLETED")
private val KASPI = setOf("KASPI", "KASPI_QR", "QR")
private val stamp = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

private fun JsonObject.text(key: String): String = (this[key] as? JsonPrimitive)?.contentOrNull.orEmpty()
private fun JsonObject.long(key: String): Long = (this[key] as? JsonPrimitive)?.longOrNull ?: 0L
private fun JsonObject.double(key: String): Double = (this[key] as? JsonPrimitive)?.doubleOrNull ?: 0.0
private fun JsonObject.active(): Boolean = (this["isActive"] as? JsonPrimitive)?.booleanOrNull ?: true

/** Whole thousandths, as the program counts quantities. */
internal fun milli(quantity: Double): Long = (quantity * 1000).roundToLong()

/** quantity × price with the fraction of a tenge cut off, as the program computes a line amount. */
internal fun lineAmount(quantity: Double, price: Long): Long = milli(quantity) / 1000 * price + milli(quantity) % 1000 * price / 1000

private fun StubBackend.products(org: String) = store(org).table<JsonObject>("products")
internal fun <T> StubBackend.json(org: String, name: String, serializer: KSerializer<T>) = JsonTable(store(org).table<JsonObject>(name), serializer)
internal fun StubBackend.stock(org: String) = json(org, "stockBalances", StockBalance.serializer())
internal fun StubBackend.documents(org: String) = json(org, "movementDocuments", StubMovementDocument.serializer())
private fun StubBackend.receipts(org: String) = json(org, "salesReceipts", StubReceipt.serializer())
private fun StubBackend.shifts(org: String) = json(org, "cashierShifts", StubShift.serializer())
private fun StubBackend.cash(org: String) = json(org, "cashOperations", StubCashOperation.serializer())

/** The organization's warehouses; a branch without one gets its default warehouse now. */
fun StubBackend.warehousesOf(org: String): List<StubWarehouse> = locked {
    val table = json(org, "warehouses", StubWarehouse.serializer())
    branchesOf(org).filter { branch -> table.values.none { it.branchId == branch.id } }.forEach { branch ->
        val id = newId("wh")
        table[id] = StubWarehouse(id, org, "Склад: ${branch.name}", branch.address, branch.id, branch.name, true, true, now())
        branch.defaultWarehouseId = id
        branch.defaultWarehouseName = "Склад: ${branch.name}"
    }
    table.values.toList()
}

internal fun StubBackend.warehouse(org: String, id: String?): StubWarehouse =
    warehousesOf(org).firstOrNull { it.id == id } ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "Склад не найден")

/** Owners, directors and admins may everything; others need one of the permissions. */
internal fun StubBackend.require(session: StubSession, vararg permissions: String) {
    val user = users[session.userId] ?: stubError(HttpStatusCode.Unauthorized, "SESSION_EXPIRED", "session not found or expired")
    if (user.kind.uppercase() in managingKinds) return
    if (permissions.none { it in user.permissions }) stubError(HttpStatusCode.Forbidden, "FORBIDDEN", "Недостаточно прав для этого действия")
}

private fun StubBackend.mayOverridePrice(session: StubSession): Boolean =
    users[session.userId]?.let { it.kind.uppercase() in managingKinds || "pos.price.override" in it.permissions } == true

internal fun StubBackend.move(org: String, warehouse: StubWarehouse, productId: String, delta: Double) {
    val quantity = (milli(available(org, warehouse.id, productId)) + milli(delta)) / 1000.0
    stock(org)["${warehouse.id}|$productId"] = balanceOf(products(org).getValue(productId), warehouse, productId, quantity, now())
}

private fun balanceOf(product: JsonObject, warehouse: StubWarehouse, productId: String, quantity: Double, updatedAt: Long): StockBalance {
    val min = product.double("minStock")
    return StockBalance(
        warehouse.id, warehouse.name, warehouse.branchId, warehouse.branchName, productId, product.text("sku"), product.text("barcode"),
        product.text("name"), product.text("unit").ifBlank { "шт" }, quantity, availableQuantity = quantity, minStock = min,
        maxStock = product.double("maxStock"), lowStock = quantity <= min,
        suggestedReorderQuantity = (product.double("maxStock") - quantity).coerceAtLeast(0.0),
        purchasePriceTenge = product.long("purchasePriceTenge"), salePriceTenge = product.long("salePriceTenge"), updatedAt = updatedAt,
    )
}

internal fun StubBackend.available(org: String, warehouseId: String, productId: String): Double =
    stock(org)["$warehouseId|$productId"]?.quantity ?: 0.0

internal fun StubBackend.localStamp(branchId: String, at: Long): String =
    Instant.ofEpochMilli(at).atZone(zoneOf(branchId)).format(stamp)

private fun StubBackend.zoneOf(branchId: String): ZoneId =
    runCatching { ZoneId.of(branches[branchId]?.timeZoneId ?: "Asia/Almaty") }.getOrDefault(ZoneId.of("Asia/Almaty"))

private fun StubBackend.balances(org: String, warehouseId: String?, productId: String?, since: Long? = null): List<StockBalance> = locked {
    val warehouses = warehousesOf(org).associateBy { it.id }
    val products = products(org)
    stock(org).values
        .filter { (warehouseId == null || it.warehouseId == warehouseId) && (productId == null || it.productId == productId) }
        .filter { since == null || it.updatedAt >= since }
        .mapNotNull { entry ->
            val product = products[entry.productId] ?: return@mapNotNull null
            val warehouse = warehouses[entry.warehouseId] ?: return@mapNotNull null
            balanceOf(product, warehouse, entry.productId, entry.quantity, entry.updatedAt)
        }
}

/** The receipt's returns and what is left to return on each line, from the posted return documents. */
private fun StubBackend.settle(receipt: StubReceipt) {
    val returns = documents(receipt.organizationId).values.filter { it.type == "GOODS_RETURN_OUT" && it.sourceReceiptId == receipt.id }
    val refunds = cash(receipt.organizationId).values.filter { it.sourceReceiptId == receipt.id && it.refundPaymentMethod == "CASH" }
    receipt.deliverySettlement = if (returns.isEmpty()) null else ReceiptSettlement(
        deliveryId = receipt.id,
        returnDocumentCount = returns.size,
        returns = returns.map { doc ->
            val refund = refunds.firstOrNull { it.sourceReturnDocumentId == doc.id }
            ReturnSettlement(doc.id, doc.number, doc.status, doc.documentDate, doc.amountTenge, refund != null, refund?.id.orEmpty())
        },
        items = receipt.items.map { item ->
            val returned = returns.flatMap { it.items }.filter { it.sourceReceiptItemId == item.id }.sumOf { milli(it.quantity) } / 1000.0
            SettlementItem(item.id, item.quantity, returned, (milli(item.quantity) - milli(returned)) / 1000.0)
        },
    )
    receipts(receipt.organizationId)[receipt.id] = receipt
}

/** A sales receipt read as its SALE document (GET /api/movement-documents/{id}), with what is left to return on each line. */
internal fun StubBackend.saleDocument(org: String, id: String?): StubMovementDocument? {
    val receipt = receipts(org)[id] ?: return null
    settle(receipt)
    val settlement = receipt.deliverySettlement ?: ReceiptSettlement(receipt.id, 0, emptyList(), receipt.items.map { SettlementItem(it.id, it.quantity, 0.0, it.quantity) })
    return StubMovementDocument(
        receipt.id, org, "SALE", receipt.receiptNumber, receipt.status, receipt.warehouseId, receipt.warehouseName, receipt.customerId, receipt.customerName,
        documentDate = receipt.documentDate, amountTenge = receipt.amountTenge, items = receipt.items, createdAt = receipt.createdAt,
        deliverySettlement = stubJson.encodeToJsonElement(ReceiptSettlement.serializer(), settlement).jsonObject,
    )
}

/** Cash the drawer of an open shift should hold now. */
private fun StubBackend.expectedCash(shift: StubShift): Long {
    val ops = cash(shift.organizationId).values.filter { it.shiftId == shift.id }
    return shift.openingCashTenge + shift.cashSalesTenge + ops.filter { it.operationType == "CASH_IN" }.sumOf { it.amountTenge } -
        ops.filter { it.operationType == "CASH_OUT" }.sumOf { it.amountTenge }
}

private fun StubBackend.openShift(org: String, warehouseId: String?): StubShift? =
    shifts(org).values.firstOrNull { it.warehouseId == warehouseId && it.status == "OPEN" }

private fun StubBackend.createMovement(session: StubSession, body: MovementBody): StubMovementDocument = locked {
    val org = session.organizationId
    if (body.idempotencyKey.isNotBlank()) documents(org).values.firstOrNull { it.idempotencyKey == body.idempotencyKey }?.let { return@locked it }
    if (body.type == "SALE" || body.type == "ORDER") return@locked createOrder(session, body, warehouse(org, body.warehouseId))
    if (body.number.isNotBlank() && documents(org).values.any { it.number == body.number }) {
        stubError(HttpStatusCode.Conflict, "DUPLICATE_NUMBER", "Документ № ${body.number} уже есть")
    }
    if (body.type !in setOf("GOODS_IN", "GOODS_RETURN_OUT", "SALE", "ORDER")) return@locked postStockDocument(session, body)
    if (body.items.isEmpty() || body.items.any { it.quantity <= 0.0 || it.productId.isNullOrBlank() }) {
        stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "В документе нет строк с товаром и количеством")
    }
    val receipt = if (body.type == "GOODS_RETURN_OUT") {
        receipts(org)[body.sourceReceiptId] ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "Исходный чек не найден")
    } else null
    val warehouse = warehouse(org, receipt?.warehouseId ?: body.warehouseId)
    val products = products(org)
    val items = body.items.mapIndexed { index, item ->
        val product = products[item.productId] ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "Товар не найден")
        DocumentItem(
            "${index + 1}", item.sourceReceiptItemId, item.productId, item.productName.ifBlank { product.text("name") }, item.quantity,
            item.priceTenge, item.amountTenge.takeIf { it > 0 } ?: lineAmount(item.quantity, item.priceTenge), item.comment,
            procurementLineId = item.procurementLineId, expiryDate = item.expiryDate,
        )
    }
    when (body.type) {
        "GOODS_IN" -> require(session, "inventory.manage", "movement.create")
        "GOODS_RETURN_OUT" -> {
            require(session, "sales.create")
            settle(receipt!!)
            items.forEach { item ->
                val line = receipt.items.firstOrNull { it.id == item.sourceReceiptItemId && it.productId == item.productId }
                    ?: stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "Строки «${item.productName}» нет в чеке")
                val left = receipt.deliverySettlement?.items?.firstOrNull { it.sourceItemId == line.id }?.remainingQuantity ?: line.quantity
                if (milli(item.quantity) > milli(left)) {
                    stubError(HttpStatusCode.Conflict, "RETURN_QUANTITY_EXCEEDED", "По строке «${line.productName}» можно вернуть не больше $left")
                }
            }
        }
        else -> stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "Тип документа ${body.type} здесь не проводится")
    }
    val now = now()
    val count = documents(org).values.count { it.type == body.type } + 1
    val document = StubMovementDocument(
        newId("doc"), org, body.type, body.number.ifBlank { (if (body.type == "GOODS_IN") "ПР-" else "ВЗ-") + "%05d".format(count) }, "ACCEPTED",
        warehouse.id, warehouse.name, body.counterpartyId, body.counterpartyName, receipt?.id.orEmpty(),
        body.documentDate.ifBlank { localStamp(warehouse.branchId, now).take(10) }, items.sumOf { it.amountTenge }, body.comment, items, now,
        body.idempotencyKey,
    )
    documents(org)[document.id] = document
    items.forEach { move(org, warehouse, it.productId!!, it.quantity) }
    receipt?.let { settle(it) }
    document
}

private fun StubBackend.createSale(session: StubSession, body: SaleBody): StubReceipt = locked {
    val org = session.organizationId
    require(session, "sales.create")
    if (body.idempotencyKey.isNotBlank()) receipts(org).values.firstOrNull { it.idempotencyKey == body.idempotencyKey }?.let { return@locked it }
    val warehouse = warehouse(org, body.warehouseId)
    val shift = openShift(org, warehouse.id)?.takeIf { body.shiftId.isBlank() || it.id == body.shiftId }
        ?: stubError(HttpStatusCode.Conflict, "CASHIER_SHIFT_NOT_OPEN", "Смена на этой кассе не открыта")
    if (body.items.isEmpty()) stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "В чеке нет товаров")
    val products = products(org)
    val wanted = HashMap<String, Long>()
    val items = body.items.mapIndexed { index, item ->
        val product = item.productId?.let { products[it] }?.takeIf { it.active() }
            ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "Товар «${item.productName}» не найден")
        if (item.quantity <= 0.0) stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "Количество должно быть больше нуля")
        val catalog = if (body.priceMode == "WHOLESALE") product.long("wholesalePriceTenge") else product.long("salePriceTenge")
        val price = when (val override = item.priceOverride) {
            null -> catalog
            else -> {
                if (!mayOverridePrice(session)) stubError(HttpStatusCode.Forbidden, "POS_PRICE_OVERRIDE_FORBIDDEN", "Нет права менять цену в чеке")
                if (override.expectedCatalogPriceTenge != catalog) stubError(HttpStatusCode.Conflict, "POS_PRICE_CHANGED", "Цена в каталоге изменилась")
                if (override.newPriceTenge <= 0) stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "Цена должна быть больше нуля")
                override.newPriceTenge
            }
        }
        if (item.priceOverride == null && item.priceTenge != catalog) stubError(HttpStatusCode.Conflict, "POS_PRICE_CHANGED", "Цена в каталоге изменилась")
        wanted.merge(item.productId, milli(item.quantity), Long::plus)
        DocumentItem("${index + 1}", "", item.productId, product.text("name"), item.quantity, price, lineAmount(item.quantity, price), priceOverride = item.priceOverride)
    }
    wanted.forEach { (productId, quantity) ->
        if (quantity > milli(available(org, warehouse.id, productId))) {
            stubError(HttpStatusCode.Conflict, "INSUFFICIENT_STOCK", "Недостаточно остатка: ${products[productId]?.text("name")}")
        }
    }
    val total = items.sumOf { it.amountTenge }
    val method = body.paymentMethod.trim().uppercase()
    val parts = if (method in setOf("MIXED", "SPLIT")) body.paymentParts else listOf(PaymentPart(method, total))
    if (parts.any { it.amountTenge <= 0 } || parts.sumOf { it.amountTenge } != total) {
        stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "Сумма оплат не равна сумме чека ($total ₸)")
    }
    // A Kaspi part needs a payment of that amount that Kaspi confirmed (the Kaspi stand-in never does).
    parts.filter { it.paymentMethod.uppercase() in KASPI }.forEach { part ->
        store(org).table<KaspiQrPaymentAnswer>("kaspiPayments").values.firstOrNull { it.paid && it.amountTenge == part.amountTenge }
            ?: stubError(HttpStatusCode.Conflict, "KASPI_PAYMENT_NOT_CONFIRMED", "Оплата Kaspi QR не подтверждена")
    }
    val now = now()
    val receipt = StubReceipt(
        newId("rcpt"), org, body.receiptNumber.ifBlank { "Ч-%06d".format(receipts(org).size + 1) }, "COMPLETED", warehouse.id, warehouse.name,
        body.customerId, body.customerName, method, parts, body.cashierName.ifBlank { users[session.userId]?.fullName.orEmpty() }, shift.id,
        body.documentDate.ifBlank { localStamp(warehouse.branchId, now).take(10) }, total, body.comment, items, now, body.priceMode,
        body.idempotencyKey, warehouse.branchId,
    )
    receipts(org)[receipt.id] = receipt
    items.forEach { move(org, warehouse, it.productId!!, -it.quantity) }
    shift.receiptCount += 1
    shift.salesTotalTenge += total
    shift.cashSalesTenge += parts.filter { it.paymentMethod.uppercase() == "CASH" }.sumOf { it.amountTenge }
    shift.expectedCashTenge = expectedCash(shift)
    shifts(org)[shift.id] = shift
    receipt
}

private fun StubBackend.cashOperation(session: StubSession, body: CashBody): StubCashOperation = locked {
    val org = session.organizationId
    require(session, "sales.create")
    if (body.idempotencyKey.isNotBlank()) cash(org).values.firstOrNull { it.idempotencyKey == body.idempotencyKey }?.let { return@locked it }
    val shift = shifts(org)[body.shiftId]?.takeIf { it.status == "OPEN" }
        ?: stubError(HttpStatusCode.Conflict, "CASHIER_SHIFT_NOT_OPEN", "Смена не открыта")
    if (body.amountTenge <= 0) stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "Сумма должна быть больше нуля")
    val type = body.operationType.trim().uppercase()
    if (type !in setOf("CASH_IN", "CASH_OUT", "REFUND")) stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "Неизвестная кассовая операция $type")
    if (type == "REFUND") {
        val document = documents(org)[body.sourceReturnDocumentId]
            ?.takeIf { it.type == "GOODS_RETURN_OUT" && it.status in POSTED && it.sourceReceiptId == body.sourceReceiptId }
            ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "Проведённый возврат не найден")
        if (document.warehouseId != shift.warehouseId) stubError(HttpStatusCode.Conflict, "CONFLICT", "Смена открыта на другом складе")
        if (cash(org).values.any { it.sourceReturnDocumentId == document.id }) stubError(HttpStatusCode.Conflict, "CONFLICT", "Деньги по этому возврату уже выданы")
        if (body.amountTenge != document.amountTenge) stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "Сумма выплаты не равна сумме возврата")
    }
    if (type != "CASH_IN" && body.amountTenge > expectedCash(shift)) stubError(HttpStatusCode.Conflict, "CONFLICT", "В кассе недостаточно наличных")
    val now = now()
    val operation = StubCashOperation(
        newId("cash"), org, if (type == "CASH_IN") "CASH_IN" else "CASH_OUT", body.amountTenge,
        body.paymentDate.ifBlank { localStamp(shift.branchId, now).take(10) }, body.cashierName.ifBlank { shift.cashierName }, shift.id,
        body.comment, body.sourceReceiptId, body.sourceReceiptNumber, body.sourceReturnDocumentId,
        if (type == "REFUND") "CASH" else body.refundPaymentMethod, body.correctionReason, "ACCEPTED", now, body.idempotencyKey,
    )
    cash(org)[operation.id] = operation
    shift.expectedCashTenge = expectedCash(shift)
    shifts(org)[shift.id] = shift
    receipts(org)[body.sourceReceiptId]?.let { settle(it) }
    operation
}

/** The receipt (or one of its returns) as the electronic receipt and the printers show it. */
private fun StubBackend.receiptDocument(receipt: StubReceipt, returnId: String?): ReceiptDocument {
    val org = organizations[receipt.organizationId]
    val branch = branches[receipt.branchId]
    if (returnId == null) {
        return ReceiptDocument(
            receipt.organizationId, org?.name.orEmpty(), receipt.warehouseName, branch?.address.orEmpty(), receipt.id,
            receipt.receiptNumber, localStamp(receipt.branchId, receipt.createdAt), receipt.cashierName,
            receipt.items.map { ReceiptLine(it.productName, it.quantity, it.priceTenge, it.amountTenge) }, receipt.amountTenge,
            receipt.paymentMethod, receipt.paymentParts.map { ReceiptPayment(it.paymentMethod, it.amountTenge) },
            returnStatus = when {
                receipt.deliverySettlement == null -> ""
                receipt.deliverySettlement!!.items.all { it.remainingQuantity <= 0.0 } -> "FULL"
                else -> "PARTIAL"
            },
        )
    }
    val document = documents(receipt.organizationId)[returnId]?.takeIf { it.sourceReceiptId == receipt.id }
        ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "Возврат не найден")
    val refunded = cash(receipt.organizationId).values.any { it.sourceReturnDocumentId == document.id }
    return ReceiptDocument(
        receipt.organizationId, org?.name.orEmpty(), receipt.warehouseName, branch?.address.orEmpty(), document.id, document.number,
        localStamp(receipt.branchId, document.createdAt), receipt.cashierName,
        document.items.map { ReceiptLine(it.productName, it.quantity, it.priceTenge, it.amountTenge) }, document.amountTenge,
        if (refunded) "CASH" else receipt.paymentMethod, emptyList(), if (refunded) "CASH_CONFIRMED" else "PAYOUT_UNCONFIRMED",
        receipt.id, receipt.receiptNumber,
    )
}

/** A one-page PDF holding the receipt drawn as an image (the text keeps its Cyrillic letters); the total and payment lines only where the document has a sum and a payment. */
internal fun receiptPdf(document: ReceiptDocument, widthMm: Int): ByteArray {
    val lines = buildList {
        add(document.organization); add(document.outlet); add("№ ${document.number}  ${document.localDateTime}"); add("")
        document.lines.forEach { add(it.name); add("  ${it.quantity} × ${it.unitPrice} = ${it.amount} ₸") }
        add(""); if (document.total > 0) add("ИТОГО: ${document.total} ₸"); if (document.paymentMethod.isNotBlank()) add("Оплата: ${document.paymentMethod}")
        if (document.returnStatus.isNotBlank()) add(document.returnStatus)
    }
    val width = widthMm * 8
    val image = BufferedImage(width, 40 + lines.size * 26, BufferedImage.TYPE_INT_RGB)
    image.createGraphics().apply {
        color = Color.WHITE; fillRect(0, 0, image.width, image.height); color = Color.BLACK
        font = Font("SansSerif", Font.PLAIN, 18)
        lines.forEachIndexed { index, line -> drawString(line, 12, 32 + index * 26) }
        dispose()
    }
    val jpeg = ByteArrayOutputStream().also { ImageIO.write(image, "jpg", it) }.toByteArray()
    val pageW = widthMm * 72 / 25.4
    val pageH = pageW * image.height / image.width
    val content = "q %.2f 0 0 %.2f 0 0 cm /Im0 Do Q".format(java.util.Locale.ROOT, pageW, pageH)
    val out = ByteArrayOutputStream()
    val offsets = mutableListOf<Int>()
    fun obj(body: String, stream: ByteArray? = null) {
        offsets += out.size()
        out.write("${offsets.size} 0 obj\n$body\n".toByteArray())
        if (stream != null) { out.write("stream\n".toByteArray()); out.write(stream); out.write("\nendstream\n".toByteArray()) }
        out.write("endobj\n".toByteArray())
    }
    out.write("%PDF-1.4\n".toByteArray())
    obj("<< /Type /Catalog /Pages 2 0 R >>")
    obj("<< /Type /Pages /Kids [3 0 R] /Count 1 >>")
    obj("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 %.2f %.2f] /Resources << /XObject << /Im0 4 0 R >> >> /Contents 5 0 R >>".format(java.util.Locale.ROOT, pageW, pageH))
    obj("<< /Type /XObject /Subtype /Image /Width ${image.width} /Height ${image.height} /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode /Length ${jpeg.size} >>", jpeg)
    obj("<< /Length ${content.length} >>", content.toByteArray())
    val xref = out.size()
    out.write("xref\n0 ${offsets.size + 1}\n0000000000 65535 f \n".toByteArray())
    offsets.forEach { out.write("%010d 00000 n \n".format(it).toByteArray()) }
    out.write("trailer\n<< /Size ${offsets.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n".toByteArray())
    return out.toByteArray()
}

internal fun ApplicationCall.query(name: String): String? = request.queryParameters[name]?.ifBlank { null }

fun Route.retailRoutes(stub: StubBackend) {
    stub.bootstrapSection("profile.warehouses") { session, _ -> stubJson.encodeToJsonElement(stub.warehousesOf(session.organizationId)) }
    stub.bootstrapSection("stockBalances") { session, since -> stubJson.encodeToJsonElement(stub.balances(session.organizationId, null, null, since)) }
    stub.bootstrapSection("recentMovementDocuments") { session, since ->
        JsonArray(stub.locked {
            stub.store(session.organizationId).table<JsonObject>("movementDocuments").values.filter { it.changedSince(since) }.sortedByDescending { it.num("createdAt") }.take(500)
        })
    }

    get("/api/warehouses") { call.respond(stub.warehousesOf(call.session(stub).organizationId)) }

    get("/api/stock-balances") {
        val session = call.session(stub)
        call.respond(stub.balances(session.organizationId, call.query("warehouseId"), call.query("productId")))
    }

    get("/api/movement-documents") {
        val session = call.session(stub)
        val type = call.query("type")
        val limit = call.query("limit")?.toIntOrNull()?.coerceIn(1, 500) ?: 500
        call.respond(stub.locked { stub.documents(session.organizationId).values.filter { type == null || it.type == type }.sortedByDescending { it.createdAt }.take(limit) })
    }

    post("/api/movement-documents") {
        val session = call.session(stub)
        val document = stub.createMovement(session, call.receive())
        stub.publishChange(session.organizationId, "MOVEMENT_DOCUMENT", stub.warehousesOf(session.organizationId).firstOrNull { it.id == document.warehouseId }?.branchId.orEmpty())
        call.respond(document)
    }

    post("/api/sales-receipts") {
        val session = call.session(stub)
        val receipt = stub.createSale(session, call.receive())
        stub.publishChange(session.organizationId, "SALES_RECEIPT", receipt.branchId)
        call.respond(receipt)
    }

    get("/api/sales-receipts") {
        val session = call.session(stub)
        val shiftId = call.query("shiftId")
        val limit = call.query("limit")?.toIntOrNull()?.coerceIn(1, 500) ?: 100
        call.respond(stub.locked {
            stub.receipts(session.organizationId).values.filter { shiftId == null || it.shiftId == shiftId }
                .sortedByDescending { it.createdAt }.take(limit).onEach { stub.settle(it) }
        })
    }

    get("/api/sales-receipts/fast-buttons") {
        val session = call.session(stub)
        val warehouseId = call.query("warehouseId")
        call.respond(stub.locked {
            val products = stub.products(session.organizationId)
            stub.receipts(session.organizationId).values.filter { warehouseId == null || it.warehouseId == warehouseId }
                .flatMap { receipt -> receipt.items.map { it to receipt.createdAt } }
                .groupBy { it.first.productId.orEmpty() }
                .mapNotNull { (productId, sold) ->
                    val product = products[productId]?.takeIf { it.active() } ?: return@mapNotNull null
                    FastButton(productId, product.text("sku"), product.text("name"), product.long("salePriceTenge"),
                        sold.sumOf { milli(it.first.quantity) } / 1000.0, sold.maxOf { it.second }, "Часто продают")
                }
                .sortedByDescending { it.soldQuantity }.take(8)
        })
    }

    get("/api/sales-receipts/{id}/document") {
        val session = call.session(stub)
        val document = stub.locked {
            val receipt = stub.receipts(session.organizationId)[call.parameters["id"]] ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "Чек не найден")
            stub.settle(receipt)
            stub.receiptDocument(receipt, call.query("returnId"))
        }
        call.respond(document)
    }

    get("/api/sales-receipts/{id}/pdf") {
        val session = call.session(stub)
        val document = stub.locked {
            val receipt = stub.receipts(session.organizationId)[call.parameters["id"]] ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "Чек не найден")
            stub.settle(receipt)
            stub.receiptDocument(receipt, call.query("returnId"))
        }
        call.respondBytes(receiptPdf(document, call.query("paperWidthMm")?.toIntOrNull()?.coerceIn(58, 80) ?: 80), ContentType.Application.Pdf)
    }

    get("/api/cashier-shifts/current") {
        val session = call.session(stub)
        val shift = stub.locked { stub.openShift(session.organizationId, call.query("warehouseId"))?.also { it.expectedCashTenge = stub.expectedCash(it) } }
            ?: stubError(HttpStatusCode.NotFound, "CASHIER_SHIFT_NOT_OPEN", "Open cashier shift not found")
        call.respond(shift)
    }

    post("/api/cashier-shifts") {
        val session = call.session(stub)
        val body = call.receive<ShiftOpenBody>()
        val shift = stub.locked {
            stub.require(session, "sales.create")
            val warehouse = stub.warehouse(session.organizationId, body.warehouseId)
            if (body.openingCashTenge < 0) stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "Сумма в кассе не может быть отрицательной")
            stub.openShift(session.organizationId, warehouse.id)?.let { open ->
                stubError(HttpStatusCode.Conflict, "CASHIER_SHIFT_ALREADY_OPEN", "На этой кассе уже открыта смена (${open.cashierName})")
            }
            StubShift(
                stub.newId("shift"), session.organizationId, warehouse.branchId, warehouse.id, session.userId,
                stub.users[session.userId]?.fullName.orEmpty(), "OPEN", body.openingCashTenge, expectedCashTenge = body.openingCashTenge, openedAt = stub.now(),
            ).also { stub.shifts(session.organizationId)[it.id] = it }
        }
        stub.publishChange(session.organizationId, "CASHIER_SHIFT", shift.branchId)
        call.respond(shift)
    }

    post("/api/cashier-shifts/{id}/close") {
        val session = call.session(stub)
        val body = call.receive<ShiftCloseBody>()
        val shift = stub.locked {
            stub.require(session, "sales.create")
            val shift = stub.shifts(session.organizationId)[call.parameters["id"]] ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "Смена не найдена")
            if (shift.status == "OPEN") {
                if (body.closingCashTenge < 0) stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "Сумма в кассе не может быть отрицательной")
                shift.expectedCashTenge = stub.expectedCash(shift)
                shift.closingCashTenge = body.closingCashTenge
                shift.cashVarianceTenge = body.closingCashTenge - shift.expectedCashTenge
                shift.status = "CLOSED"
                shift.closedAt = stub.now()
                stub.shifts(session.organizationId)[shift.id] = shift
            }
            shift
        }
        stub.publishChange(session.organizationId, "CASHIER_SHIFT", shift.branchId)
        call.respond(shift)
    }

    post("/api/cash-operations") {
        val session = call.session(stub)
        val operation = stub.cashOperation(session, call.receive())
        stub.publishChange(session.organizationId, "CASH_OPERATION")
        call.respond(operation)
    }
}
