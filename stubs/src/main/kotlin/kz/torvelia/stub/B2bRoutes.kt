// Stand-in for the program's backend (the real server can't be had): the B2B supplier portal.
/*
 * GET /api/b2b/supplier/setup (warehouses and "counterparties" as choices);
 * GET /api/b2b/supplier/summary?warehouseId&from&to (default: this month; orders are the
 * "movementDocuments" of type SALE/ORDER of connected buyers, delivered ones DELIVERED/COMPLETED/
 * ACCEPTED, returns a type containing RETURN; net = delivered − returned);
 * GET /api/b2b/supplier/access; POST /api/b2b/supplier/invitations (customer and warehouse needed;
 * a code valid 7 days, no link: no Telegram bot is configured here);
 * POST /api/b2b/supplier/invitations/{id}/revoke (only a PENDING one);
 * POST /api/b2b/supplier/accounts/{id}/revoke (accounts come from invitations a buyer accepted,
 * which happens in the Telegram bot, not here);
 * GET /api/b2b/supplier/catalog?warehouseId&search&cursor (active products, 50 a page, with the
 * warehouse's policy: off and minimum "1" until set); PUT /api/b2b/supplier/products (minimum above
 * zero); GET|POST /api/b2b/supplier/prices (a customer's price rules per product; price above zero,
 * validTo not before validFrom, an edit must carry the current revision).
 * Tables: "b2bInvitations", "b2bAccounts", "b2bPolicies" ("warehouseId|productId"), "b2bPrices".
 */
package kz.torvelia.stub

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import java.time.LocalDate
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.longOrNull

@Serializable
class B2bChoiceDto(val id: String, val name: String, val branchId: String? = null)

@Serializable
class B2bInvitationBody(val customerId: String, val outletId: String = "", val warehouseId: String)

@Serializable
class StubB2bInvitation(
    val id: String, val customerId: String, val outletId: String, val warehouseId: String, val expiresAt: Long,
    var status: String = "PENDING", val code: String = "",
)

@Serializable
class StubB2bAccount(val id: String, val customerName: String, val outletName: String, val warehouseName: String, var revoked: Boolean)

@Serializable
class B2bPolicyBody(val itemId: String, val warehouseId: String, val enabled: Boolean, val minimumBaseQuantity: String)

@Serializable
class StubB2bPrice(
    val id: String, val customerId: String, val productId: String, val category: String, val packagingId: String?,
    val minBaseQuantity: String, val unitPriceTenge: Long, val validFrom: String, val validTo: String?, val revision: Int, val active: Boolean,
)

@Serializable
class B2bPriceBody(
    val customerId: String, val productId: String, val packagingId: String? = null, val unitPriceTenge: Long, val minBaseQuantity: String,
    val validFrom: String, val validTo: String? = null, val active: Boolean = true, val id: String? = null, val revision: Int? = null,
)

@Serializable
class B2bMutation(val id: String)

private const val B2B_PAGE = 50
private val ORDER_TYPES = setOf("SALE", "ORDER")
private val DELIVERED = setOf("DELIVERED", "COMPLETED", "ACCEPTED")


private fun StubBackend.invitations(org: String) = store(org).table<StubB2bInvitation>("b2bInvitations")
private fun StubBackend.accounts(org: String) = store(org).table<StubB2bAccount>("b2bAccounts")
private fun StubBackend.policies(org: String) = store(org).table<B2bPolicyBody>("b2bPolicies")
private fun StubBackend.prices(org: String) = store(org).table<StubB2bPrice>("b2bPrices")
private fun StubBackend.customers(org: String) = store(org).table<JsonObject>("counterparties")

private fun date(value: String, field: String): LocalDate =
    runCatching { LocalDate.parse(value.trim()) }.getOrElse { stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "$field: дата в виде ГГГГ-ММ-ДД") }

/** What an invitation shows now: a pending one past its time has expired. */
private fun StubBackend.shown(invitation: StubB2bInvitation) =
    if (invitation.status == "PENDING" && invitation.expiresAt < now()) StubB2bInvitation(invitation.id, invitation.customerId, invitation.outletId, invitation.warehouseId, invitation.expiresAt, "EXPIRED") else invitation

fun Route.b2bRoutes(stub: StubBackend) {
    get("/api/b2b/supplier/setup") {
        val org = call.session(stub).organizationId
        call.respond(buildMap {
            put("warehouses", stub.warehousesOf(org).filter { it.isActive }.map { B2bChoiceDto(it.id, it.name, it.branchId) })
            put("customers", stub.locked { stub.customers(org).values.map { B2bChoiceDto(it.str("id"), it.str("name"), it.str("branchId").ifBlank { null }) } })
        })
    }
    get("/api/b2b/supplier/summary") {
        val session = call.session(stub)
        val query = call.request.queryParameters
        val today = stub.localDate(stub.branches[session.activeBranchId]?.timeZoneId ?: "Asia/Almaty")
        val from = query["from"]?.takeIf(String::isNotBlank)?.let { date(it, "С даты") } ?: today.withDayOfMonth(1)
        val to = query["to"]?.takeIf(String::isNotBlank)?.let { date(it, "По дату") } ?: today
        if (to < from) stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "Конец периода раньше начала")
        val warehouseId = query["warehouseId"].orEmpty()
        val summary = stub.locked {
            val buyers = stub.invitations(session.organizationId).values.filter { it.status == "ACCEPTED" }.map { it.customerId }.toSet()
            val docs = stub.store(session.organizationId).table<JsonObject>("movementDocuments").values.filter { doc ->
                doc.str("counterpartyId") in buyers && (warehouseId.isBlank() || doc.str("warehouseId") == warehouseId) &&
                    doc.str("documentDate").take(10).let { it >= from.toString() && it <= to.toString() }
            }
            fun amount(doc: JsonObject) = (doc["amountTenge"] as? JsonPrimitive)?.longOrNull ?: 0L
            val orders = docs.filter { it.str("type") in ORDER_TYPES }
            val delivered = orders.filter { it.str("status") in DELIVERED }.sumOf(::amount)
            val returned = docs.filter { "RETURN" in it.str("type") }.sumOf(::amount)
            mapOf(
                "from" to JsonPrimitive(from.toString()), "to" to JsonPrimitive(to.toString()), "orderCount" to JsonPrimitive(orders.size),
                "orderedTenge" to JsonPrimitive(orders.sumOf(::amount)), "deliveredTenge" to JsonPrimitive(delivered),
                "returnedTenge" to JsonPrimitive(returned), "netSalesTenge" to JsonPrimitive(delivered - returned),
            )
        }
        call.respond(JsonObject(summary))
    }
    get("/api/b2b/supplier/access") {
        val org = call.session(stub).organizationId
        call.respond(stub.locked {
            mapOf(
                "invitations" to stubJson.encodeToJsonElement(kotlinx.serialization.builtins.ListSerializer(StubB2bInvitation.serializer()), stub.invitations(org).values.map { stub.shown(it) }.filter { it.status != "REVOKED" }),
                "accounts" to stubJson.encodeToJsonElement(kotlinx.serialization.builtins.ListSerializer(StubB2bAccount.serializer()), stub.accounts(org).values.toList()),
            )
        }.let(::JsonObject))
    }
    post("/api/b2b/supplier/invitations") {
        val session = call.session(stub)
        val body = call.receive<B2bInvitationBody>()
        val invitation = stub.locked {
            if (body.customerId.isBlank() || body.warehouseId.isBlank()) stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "Выберите контрагента и склад")
            stub.customers(session.organizationId)[body.customerId] ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "Контрагент не найден")
            if (body.outletId.isNotBlank()) stub.customers(session.organizationId)[body.outletId] ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "Торговая точка не найдена")
            stub.warehousesOf(session.organizationId).firstOrNull { it.id == body.warehouseId } ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "Склад не найден")
            val code = stub.newToken().take(8).uppercase()
            StubB2bInvitation(stub.newId("inv"), body.customerId, body.outletId.ifBlank { body.customerId }, body.warehouseId, stub.now() + 7 * 86_400_000L, code = code)
                .also { stub.invitations(session.organizationId)[it.id] = it }
        }
        stub.publishChange(session.organizationId, "B2B_ACCESS")
        call.respond(mapOf("id" to invitation.id, "invitationCode" to invitation.code))
    }
    post("/api/b2b/supplier/invitations/{id}/revoke") {
        val session = call.session(stub)
        val id = stub.locked {
            val invitation = stub.invitations(session.organizationId)[call.parameters["id"]] ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "Приглашение не найдено")
            if (stub.shown(invitation).status != "PENDING") stubError(HttpStatusCode.Conflict, "INVITATION_NOT_PENDING", "Отозвать можно только ожидающее приглашение")
            invitation.status = "REVOKED"
            invitation.id
        }
        stub.publishChange(session.organizationId, "B2B_ACCESS")
        call.respond(B2bMutation(id))
    }
    post("/api/b2b/supplier/accounts/{id}/revoke") {
        val session = call.session(stub)
        val id = stub.locked {
            val account = stub.accounts(session.organizationId)[call.parameters["id"]] ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "Клиент не найден")
            account.revoked = true
            account.id
        }
        stub.publishChange(session.organizationId, "B2B_ACCESS")
        call.respond(B2bMutation(id))
    }
    get("/api/b2b/supplier/catalog") {
        val session = call.session(stub)
        val query = call.request.queryParameters
        val warehouseId = query["warehouseId"].orEmpty()
        val search = query["search"].orEmpty().trim()
        val offset = query["cursor"]?.toIntOrNull() ?: 0
        val page = stub.locked {
            val org = session.organizationId
            val packs = stub.store(org).table<JsonObject>("productPackagings").values.filter { (it["active"] as? JsonPrimitive)?.booleanOrNull == true }
            val all = stub.store(org).table<JsonObject>("products").values
                .filter { (it["isActive"] as? JsonPrimitive)?.booleanOrNull ?: true }
                .filter { search.isEmpty() || it.str("name").contains(search, true) || it.str("sku").contains(search, true) || it.str("barcode") == search }
                .sortedBy { it.str("name") }
            val items = all.drop(offset).take(B2B_PAGE).map { product ->
                val policy = stub.policies(org)["$warehouseId|${product.str("id")}"]
                mapOf(
                    "id" to JsonPrimitive(product.str("id")), "name" to JsonPrimitive(product.str("name")), "sku" to JsonPrimitive(product.str("sku")),
                    "unit" to JsonPrimitive(product.str("unit").ifBlank { "шт" }), "category" to JsonPrimitive(product.str("category")),
                    "quantityScale" to JsonPrimitive(product.str("quantityScale").toIntOrNull() ?: 0), "enabled" to JsonPrimitive(policy?.enabled ?: false),
                    "minimumBaseQuantity" to JsonPrimitive(policy?.minimumBaseQuantity ?: "1"),
                    "packaging" to kotlinx.serialization.json.JsonArray(packs.filter { it.str("productId") == product.str("id") }.map { JsonObject(mapOf("id" to JsonPrimitive(it.str("id")), "label" to JsonPrimitive(it.str("label")))) }),
                ).let(::JsonObject)
            }
            JsonObject(mapOf("items" to kotlinx.serialization.json.JsonArray(items), "nextCursor" to JsonPrimitive((offset + B2B_PAGE).takeIf { it < all.size }?.toString())))
        }
        call.respond(page)
    }
    put("/api/b2b/supplier/products") {
        val session = call.session(stub)
        val body = call.receive<B2bPolicyBody>()
        stub.locked {
            stub.store(session.organizationId).table<JsonObject>("products")[body.itemId] ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "Товар не найден")
            if ((body.minimumBaseQuantity.toDoubleOrNull() ?: 0.0) <= 0.0) stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "Минимум должен быть больше нуля")
            stub.policies(session.organizationId)["${body.warehouseId}|${body.itemId}"] = body
        }
        stub.publishChange(session.organizationId, "B2B_CATALOG")
        call.respond(B2bMutation(body.itemId))
    }
    get("/api/b2b/supplier/prices") {
        val session = call.session(stub)
        val query = call.request.queryParameters
        call.respond(stub.locked {
            stub.prices(session.organizationId).values.filter { it.customerId == query["customerId"] && it.productId == query["productId"] }
        })
    }
    post("/api/b2b/supplier/prices") {
        val session = call.session(stub)
        val body = call.receive<B2bPriceBody>()
        val saved = stub.locked {
            val org = session.organizationId
            val product = stub.store(org).table<JsonObject>("products")[body.productId] ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "Товар не найден")
            stub.customers(org)[body.customerId] ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "Контрагент не найден")
            if (body.unitPriceTenge <= 0) stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "Цена должна быть больше нуля")
            val from = date(body.validFrom, "Действует с")
            if (body.validTo != null && date(body.validTo, "Действует до") < from) stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "«Действует до» раньше «Действует с»")
            val previous = body.id?.let { stub.prices(org)[it] ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "Цена не найдена") }
            if (previous != null && previous.revision != body.revision) stubError(HttpStatusCode.Conflict, "REVISION_CONFLICT", "Цена уже изменена, обновите")
            StubB2bPrice(
                previous?.id ?: stub.newId("price"), body.customerId, body.productId, product.str("category"), body.packagingId,
                body.minBaseQuantity.ifBlank { "1" }, body.unitPriceTenge, from.toString(), body.validTo, (previous?.revision ?: 0) + 1, body.active,
            ).also { stub.prices(org)[it.id] = it }
        }
        stub.publishChange(session.organizationId, "B2B_PRICES")
        call.respond(B2bMutation(saved.id))
    }
}
