// Stand-in for the program's backend (the real server can't be had): the product catalog.
/*
 * POST /api/products (OperationUpsertProductRequest: no id creates, a known id updates; a blank
 * name answers 400, an SKU another active product of the organization holds answers 409, an unknown
 * id 404), GET /api/products[?limit&includeInactive&updatedSince&since] (active products by name;
 * since/updatedSince give those changed at or after it, archived ones included), and the bootstrap
 * section "products" (the same list; with since only the changes). Records are kept per
 * organization in the field names of OperationProductDto, plus updatedAt.
 */
package kz.torvelia.stub

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long

private fun JsonObject.text(key: String): String = (this[key] as? JsonPrimitive)?.contentOrNull.orEmpty()
private fun JsonObject.isActive(): Boolean = (this["isActive"] as? JsonPrimitive)?.booleanOrNull ?: true
private fun JsonObject.updatedAt(): Long = getValue("updatedAt").jsonPrimitive.long

private fun StubBackend.products(organizationId: String) = store(organizationId).table<JsonObject>("products")

/** Products of the organization: active ones by name, or with since every one changed at or after it. */
private fun StubBackend.productList(organizationId: String, since: Long?, includeInactive: Boolean = false): List<JsonObject> = locked {
    products(organizationId).values
        .filter { if (since != null) it.updatedAt() >= since else includeInactive || it.isActive() }
        .sortedBy { it.text("name") }
}

fun Route.productRoutes(stub: StubBackend) {
    stub.bootstrapSection("products") { session, since -> JsonArray(stub.productList(session.organizationId, since)) }

    get("/api/products") {
        val session = call.session(stub)
        val query = call.request.queryParameters
        val since = (query["since"] ?: query["updatedSince"])?.toLongOrNull()
        val limit = query["limit"]?.toIntOrNull()?.coerceIn(1, 500) ?: 500
        call.respond(JsonArray(stub.productList(session.organizationId, since, query["includeInactive"] == "true").take(limit)))
    }

    post("/api/products") {
        val session = call.session(stub)
        val request = call.receive<JsonObject>()
        val saved = stub.locked { stub.upsertProduct(session, request) }
        stub.publishChange(session.organizationId, "PRODUCT")
        call.respond(saved)
    }
}

/** Creates (no id) or updates one product of the caller's organization; callers hold stub.locked. */
internal fun StubBackend.upsertProduct(session: StubSession, request: JsonObject): JsonObject {
    val name = request.text("name").trim()
    if (name.isEmpty()) stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "product name is required")
    val sku = request.text("sku").trim()
    val saved = run {
        val table = products(session.organizationId)
        val id = request.text("id").ifBlank { null }
        val previous = id?.let { table[it] ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "product not found") }
        val productId = id ?: newId("prod")
        if (sku.isNotEmpty() && table.values.any { it.text("id") != productId && it.isActive() && it.text("sku") == sku }) {
            stubError(HttpStatusCode.Conflict, "CONFLICT", "SKU $sku is already used by another product")
        }
        val now = now()
        val fields = request - "id" - "alternativeProductIds" - "quantityScale"
        val product = JsonObject(
            fields + mapOf(
                "id" to JsonPrimitive(productId),
                "organizationId" to JsonPrimitive(session.organizationId),
                "name" to JsonPrimitive(name),
                "sku" to JsonPrimitive(sku),
                "quantityScale" to ((request["quantityScale"] as? JsonPrimitive)?.takeIf { it.contentOrNull != null } ?: JsonPrimitive(0)),
                "isActive" to JsonPrimitive((request["isActive"] as? JsonPrimitive)?.boolean ?: true),
                "createdAt" to (previous?.get("createdAt") ?: JsonPrimitive(now)),
                "updatedAt" to JsonPrimitive(now),
            ),
        )
        table[productId] = product
        product
    }
    return saved
}
