// Stand-in for the program's backend (the real server can't be had): counterparties (the retail outlet's suppliers).
/*
 * GET /api/counterparties (the organization's counterparties by name) and POST /api/counterparties
 * (OperationUpsertCounterpartyRequest: no id creates, a known id updates; a blank name answers
 * 400, a BIN/IIN another counterparty of the organization holds 409). Records are the table
 * "counterparties", JsonObject in the field names of OperationCounterpartyDto. Writes need an
 * owner, director or admin, or suppliers.manage / counterparties.manage. The bootstrap carries
 * "counterparties" (those changed since its last answer: the order editor's customer list).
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
import kotlinx.serialization.json.contentOrNull

private fun JsonObject.field(key: String): String = (this[key] as? JsonPrimitive)?.contentOrNull.orEmpty()

fun Route.supplierRoutes(stub: StubBackend) {
    stub.bootstrapSection("counterparties") { session, since ->
        JsonArray(stub.locked { stub.store(session.organizationId).table<JsonObject>("counterparties").values.filter { it.changedSince(since) }.sortedBy { it.field("name") } })
    }

    get("/api/counterparties") {
        val session = call.session(stub)
        call.respond(JsonArray(stub.locked { stub.store(session.organizationId).table<JsonObject>("counterparties").values.sortedBy { it.field("name") } }))
    }

    post("/api/counterparties") {
        val session = call.session(stub)
        val request = call.receive<JsonObject>()
        val user = stub.users[session.userId]
        if (user == null || user.kind.uppercase() !in managingKinds &&
            user.permissions.none { it == "suppliers.manage" || it == "counterparties.manage" }
        ) stubError(HttpStatusCode.Forbidden, "FORBIDDEN", "Недостаточно прав для этого действия")
        val name = request.field("name").trim()
        if (name.isEmpty()) stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "Укажите название")
        val saved = stub.locked {
            val table = stub.store(session.organizationId).table<JsonObject>("counterparties")
            val id = request.field("id").ifBlank { null }
            val previous = id?.let { table[it] ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "Контрагент не найден") }
            val counterpartyId = id ?: stub.newId("cp")
            val bin = request.field("binOrIin").trim()
            if (bin.isNotEmpty() && table.values.any { it.field("id") != counterpartyId && it.field("binOrIin") == bin }) {
                stubError(HttpStatusCode.Conflict, "CONFLICT", "БИН/ИИН $bin уже есть у другого контрагента")
            }
            JsonObject(
                request - "id" + mapOf(
                    "id" to JsonPrimitive(counterpartyId),
                    "organizationId" to JsonPrimitive(session.organizationId),
                    "name" to JsonPrimitive(name),
                    "role" to JsonPrimitive(request.field("role").ifBlank { "SUPPLIER" }),
                    "createdAt" to (previous?.get("createdAt") ?: JsonPrimitive(stub.now())),
                    "updatedAt" to JsonPrimitive(stub.now()),
                ),
            ).also { table[counterpartyId] = it }
        }
        stub.publishChange(session.organizationId, "COUNTERPARTY")
        call.respond(saved)
    }
}
