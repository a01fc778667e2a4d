// Stand-in for the program's backend (the real server can't be had): client payments, and a stand-in for the outside geocoding service.
/*
 * GET /api/client-payments (newest first) and POST /api/client-payments
 * (OperationUpsertClientPaymentRequest): table "clientPayments", JsonObject in the field names of
 * OperationClientPaymentDto; the amount must be positive (400) and the counterparty one of the
 * organization's or the order's customer (404); the same idempotencyKey answers the first record.
 * What a customer owes is computed from these and the orders by AnalyticsRoutes' customer
 * activity. A payment with an orderId (collected on delivery) may not exceed what that order owes
 * (400); a payment settles its customer's orders (DeliveryRoutes), the one it names among them.
 * GET /geocode/search?q=… stands in for the outside geocoder (Nominatim's search answer: an array
 * of {lat, lon, display_name} as strings): it answers from its own table of addresses,
 * geocoder-addresses.json beside the start data, matching when the normalized query contains a
 * table address or the reverse; nothing found is an empty array.
 */
package kz.torvelia.stub

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.put
import kotlinx.serialization.json.addJsonObject

@Serializable
class GeocodedAddress(val address: String, val lat: Double, val lon: Double)

private val geocoderTable: List<GeocodedAddress> by lazy {
    val text = StubBackend::class.java.getResource("/geocoder-addresses.json")?.readText() ?: "[]"
    stubJson.decodeFromString(text)
}

private fun normalizeAddress(text: String) = text.lowercase().replace(Regex("[^\\p{L}\\p{N}]+"), " ").trim()

fun Route.partnerRoutes(stub: StubBackend) {
    get("/api/client-payments") {
        val session = call.session(stub)
        call.respond(JsonArray(stub.locked { stub.store(session.organizationId).table<JsonObject>("clientPayments").values.sortedByDescending { it.num("createdAt") } }))
    }

    post("/api/client-payments") {
        val session = call.session(stub)
        val request = call.receive<JsonObject>()
        val amount = request.num("amountTenge").toLong()
        if (amount <= 0) stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "Сумма оплаты должна быть больше нуля")
        val saved = stub.locked {
            val store = stub.store(session.organizationId)
            val payments = store.table<JsonObject>("clientPayments")
            val key = request.str("idempotencyKey")
            payments.values.firstOrNull { key.isNotBlank() && it.str("idempotencyKey") == key }?.let { return@locked it }
            val order = request.str("orderId").takeIf(String::isNotBlank)?.let { stub.requireOrder(session.organizationId, it) }
            // A payment collected on delivery is the order's customer's, whose name the order carries.
            val counterpartyName = store.table<JsonObject>("counterparties")[request.str("counterpartyId")]?.str("name")
                ?: order?.str("counterpartyName") ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "Контрагент не найден")
            if (order != null && amount > stub.orderOutstanding(session.organizationId, order)) {
                stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "Сумма больше долга по заказу: ${stub.orderOutstanding(session.organizationId, order)} ₸")
            }
            val id = stub.newId("pay")
            JsonObject(
                request - "id" + mapOf(
                    "id" to JsonPrimitive(id),
                    "organizationId" to JsonPrimitive(session.organizationId),
                    "counterpartyName" to JsonPrimitive(counterpartyName),
                    "paymentNumber" to JsonPrimitive(request.str("paymentNumber").ifBlank { "ОП-%05d".format(payments.size + 1) }),
                    "paymentDate" to JsonPrimitive(request.str("paymentDate").ifBlank { stub.today(session).toString() }),
                    "amountTenge" to JsonPrimitive(amount),
                    "paymentMethod" to JsonPrimitive(request.str("paymentMethod").ifBlank { "CASH" }),
                    "status" to JsonPrimitive(request.str("status").ifBlank { "ACCEPTED" }),
                    "createdAt" to JsonPrimitive(stub.now()),
                ),
            ).also { payment ->
                payments[id] = payment
                store.table<JsonObject>("movementDocuments").values.filter { it.str("type") in setOf("ORDER", "SALE") && (it.str("id") == order?.str("id") || it.str("counterpartyId") == payment.str("counterpartyId")) }
                    .forEach { stub.settleOrder(session.organizationId, it.str("id")) }
            }
        }
        stub.publishChange(session.organizationId, "CLIENT_PAYMENT")
        call.respond(saved)
    }

    get("/geocode/search") {
        val query = normalizeAddress(call.request.queryParameters["q"].orEmpty())
        val found = geocoderTable.firstOrNull { entry ->
            val address = normalizeAddress(entry.address)
            query.isNotEmpty() && (query.contains(address) || address.contains(query))
        }
        call.respond(buildJsonArray {
            found?.let { addJsonObject { put("lat", it.lat.toString()); put("lon", it.lon.toString()); put("display_name", it.address) } }
        })
    }
}
