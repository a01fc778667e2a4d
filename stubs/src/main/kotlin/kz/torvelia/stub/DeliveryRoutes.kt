// Stand-in for the program's backend (the real server can't be had): delivery of orders.
/*
 * Works on the orders of table "movementDocuments" (type ORDER or SALE, JsonObject records) and
 * keeps the shipments in table "deliveryFulfillments" (OperationDeliveryFulfillmentDto).
 * POST /api/deliveries/fulfillments {idempotencyKey, orderId, items}: ships the order's lines; a
 * closed order or one already in transit answers 400 (a refusal the delivery write journal drops,
 * as it drops every 400/422; other failures stay there for a retry). POST /api/deliveries/attempts
 * {idempotencyKey, orderId, fulfillmentId, outcome DELIVERED|FAILED, failureCode, failureReason}:
 * only a shipment in transit takes an attempt, a failure needs its reason; a delivered shipment
 * makes the order DELIVERED; these refusals are 400 too. A customer's payments (PartnerRoutes) pay their orders
 * oldest first, as in the debtors report (ReportRoutes); one with an orderId may not exceed what the order still owes (400). After each write the order's status and deliverySettlement (shipped, delivered,
 * paid, outstanding amounts; collected: the payments naming the order) are computed again and stored on the order record.
 */
package kz.torvelia.stub

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.post
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

private val closedOrderStatuses = setOf("DELIVERED", "CANCELLED", "REJECTED", "RETURNED")

private fun StubBackend.orders(org: String) = store(org).table<JsonObject>("movementDocuments")
private fun StubBackend.fulfillments(org: String) = store(org).table<JsonObject>("deliveryFulfillments")

/** The order's amount: amountTenge, else totalTenge, else the sum of its lines. */
internal fun JsonObject.orderAmount(): Long = num("amountTenge").toLong().takeIf { it > 0 } ?: num("totalTenge").toLong().takeIf { it > 0 }
    ?: (this["items"] as? JsonArray).orEmpty().sumOf { item -> item.jsonObject.let { it.num("amountTenge").toLong().takeIf { a -> a > 0 } ?: (it.num("quantity") * it.num("priceTenge")).toLong() } }

/** What the order still owes after its customer's payments, spread over their orders as the debtors report spreads them. */
internal fun StubBackend.orderOutstanding(org: String, order: JsonObject): Long =
    order.orderAmount() - (debtors(this, org, localDate("Asia/Almaty").toString()).flatMap { it.documents }.firstOrNull { it.id == order.str("id") }?.paid ?: 0)

internal fun StubBackend.requireOrder(org: String, orderId: String): JsonObject =
    orders(org)[orderId]?.takeIf { it.str("type") in setOf("ORDER", "SALE") } ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "Заказ не найден")

/** Recomputes the order's status and deliverySettlement from its shipments and payments. */
internal fun StubBackend.settleOrder(org: String, orderId: String) {
    val order = orders(org)[orderId] ?: return
    val own = fulfillments(org).values.filter { it.str("orderId") == orderId }
    val amount = order.orderAmount()
    val outstanding = orderOutstanding(org, order).coerceAtLeast(0)
    val paid = amount - outstanding
    val collected = store(org).table<JsonObject>("clientPayments").values.filter { it.str("orderId") == orderId && it.str("status") != "CANCELLED" }.sumOf { it.num("amountTenge").toLong() }
    val delivered = own.any { it.str("status") == "DELIVERED" }
    val status = when {
        delivered -> "DELIVERED"
        own.any { it.str("status") == "SHIPPED" } -> "SHIPPED"
        else -> order.str("status")
    }
    orders(org)[orderId] = JsonObject(order + mapOf(
        "status" to JsonPrimitive(status),
        "deliverySettlement" to buildJsonObject {
            put("deliveryId", orderId); put("paymentCollected", collected > 0); put("collectedAmountTenge", collected); put("paidAmountTenge", paid)
            put("netAmountTenge", amount); put("outstandingAmountTenge", outstanding)
            put("paymentStatus", when { outstanding == 0L -> "PAID"; paid > 0 -> "PARTIAL"; else -> "UNPAID" })
            put("executionStatus", when { delivered -> "DELIVERED"; own.isNotEmpty() -> "SHIPPED"; else -> "NOT_SHIPPED" })
            put("shippedAmountTenge", if (own.isNotEmpty()) amount else 0); put("deliveredAmountTenge", if (delivered) amount else 0)
            put("fulfillments", JsonArray(own))
        },
        "updatedAt" to JsonPrimitive(now()),
    ))
}

fun Route.deliveryRoutes(stub: StubBackend) {
    post("/api/deliveries/fulfillments") {
        val session = call.session(stub)
        val request = call.receive<JsonObject>()
        val org = session.organizationId
        val saved = stub.locked {
            val key = request.str("idempotencyKey")
            stub.fulfillments(org).values.firstOrNull { key.isNotBlank() && it.str("idempotencyKey") == key }?.let { return@locked it }
            val order = stub.requireOrder(org, request.str("orderId"))
            if (order.str("status").uppercase() in closedOrderStatuses) stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "Заказ уже закрыт: ${order.str("status")}")
            if (stub.fulfillments(org).values.any { it.str("orderId") == order.str("id") && it.str("status") == "SHIPPED" }) {
                stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "Заказ уже в пути")
            }
            val lines = (order["items"] as? JsonArray).orEmpty().mapIndexed { index, item ->
                val line = item.jsonObject
                val amount = line.num("amountTenge").toLong().takeIf { it > 0 } ?: (line.num("quantity") * line.num("priceTenge")).toLong()
                buildJsonObject {
                    put("id", stub.newId("fli")); put("sourceOrderItemId", line.str("id").ifBlank { "${index + 1}" }); put("productId", line.str("productId"))
                    put("productName", line.str("productName")); put("shippedQuantity", line.num("quantity"))
                    put("unitPriceTenge", line.num("priceTenge").toLong().takeIf { it > 0 } ?: if (line.num("quantity") > 0) (amount / line.num("quantity")).toLong() else 0)
                    put("amountTenge", amount)
                }
            }
            if (lines.isEmpty()) stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "В заказе нет строк для отгрузки")
            val id = stub.newId("ful")
            buildJsonObject {
                put("id", id); put("orderId", order.str("id")); put("warehouseId", order.str("warehouseId")); put("status", "SHIPPED")
                put("shippedAt", stub.now()); put("items", JsonArray(lines)); put("attempts", JsonArray(emptyList())); put("idempotencyKey", key)
            }.also { stub.fulfillments(org)[id] = it; stub.settleOrder(org, order.str("id")) }
        }
        stub.publishChange(org, "MOVEMENT_DOCUMENT")
        call.respond(saved)
    }

    post("/api/deliveries/attempts") {
        val session = call.session(stub)
        val request = call.receive<JsonObject>()
        val org = session.organizationId
        val attempt = stub.locked {
            val fulfillment = stub.fulfillments(org)[request.str("fulfillmentId")] ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "Отгрузка не найдена")
            val key = request.str("idempotencyKey")
            (fulfillment["attempts"] as? JsonArray).orEmpty().map { it.jsonObject }.firstOrNull { key.isNotBlank() && it.str("idempotencyKey") == key }?.let { return@locked it }
            if (fulfillment.str("status") != "SHIPPED") stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "Отгрузка уже закрыта: ${fulfillment.str("status")}")
            val outcome = request.str("outcome").uppercase()
            if (outcome !in setOf("DELIVERED", "FAILED")) stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "Неизвестный итог доставки")
            if (outcome == "FAILED" && request.str("failureReason").isBlank()) stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "Укажите причину недоставки")
            val now = stub.now()
            val entry = buildJsonObject {
                put("id", stub.newId("att")); put("fulfillmentId", fulfillment.str("id")); put("outcome", outcome)
                put("failureCode", request.str("failureCode")); put("failureReason", request.str("failureReason")); put("attemptedAt", now); put("idempotencyKey", key)
            }
            stub.fulfillments(org)[fulfillment.str("id")] = JsonObject(fulfillment + mapOf(
                "attempts" to JsonArray((fulfillment["attempts"] as? JsonArray).orEmpty() + entry),
                "status" to JsonPrimitive(if (outcome == "DELIVERED") "DELIVERED" else "SHIPPED"),
                "completedAt" to if (outcome == "DELIVERED") JsonPrimitive(now) else JsonPrimitive(null as Long?),
            ))
            stub.settleOrder(org, fulfillment.str("orderId"))
            entry
        }
        stub.publishChange(org, "MOVEMENT_DOCUMENT")
        call.respond(attempt)
    }
}
