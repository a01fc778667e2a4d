// Stand-in for the program's backend (the real server can't be had): the import center.
/*
 * Under /api/import-center, for the caller's organization (bearer session) or, with X-Admin-Token,
 * for ?organizationId: GET /catalog (templates "products" and "counterparties" with their columns);
 * POST /preview {entityType, fileName, rows} (per row: CREATE, UPDATE of the active record with the
 * same natural key — SKU or name for products, BIN/IIN or name for counterparties — or ERROR with
 * its reasons: missing required column, a number column that is no whole number ≥ 0, a key twice in
 * the file); POST /apply (the same rows: error rows are skipped, the others written into ProductRoutes'
 * "products" / the "counterparties" table, the batch kept with what it created and what it
 * overwrote); GET /batches (newest first); POST /batches/{id}/rollback (created records archived,
 * updated ones restored; a batch already rolled back answers 409); GET /export/{entityType} (the
 * organization's active records as CSV in the template's columns).
 */
package kz.torvelia.stub

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.header
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.route
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull

@Serializable
class ImportTemplate(val entityType: String, val title: String, val columns: List<String>, val requiredColumns: List<String>, val numberColumns: List<String> = emptyList())

@Serializable
class ImportBody(val entityType: String, val fileName: String = "", val rows: List<Map<String, String>> = emptyList())

@Serializable
class ImportRowPlan(val rowNumber: Int, val action: String, val naturalKey: String, val errors: List<String>)

@Serializable
class ImportBatch(
    val id: String, val entityType: String, val fileName: String, val status: String,
    val createdCount: Int, val updatedCount: Int, val skippedCount: Int, val createdAt: Long,
    val createdIds: List<String> = emptyList(), val previous: Map<String, JsonObject> = emptyMap(),
)

private val importTemplates = listOf(
    ImportTemplate("products", "Товары", listOf("name", "sku", "barcode", "unit", "category", "salePriceTenge", "purchasePriceTenge"), listOf("name"), listOf("salePriceTenge", "purchasePriceTenge")),
    ImportTemplate("counterparties", "Контрагенты", listOf("name", "role", "binOrIin", "phone", "address"), listOf("name")),
)

private fun JsonObject.field(key: String): String = (this[key] as? JsonPrimitive)?.contentOrNull.orEmpty()
private fun JsonObject.active(): Boolean = (this["isActive"] as? JsonPrimitive)?.booleanOrNull ?: true
private fun Map<String, String>.cell(key: String) = this[key].orEmpty().trim()
private fun naturalKeyOf(entityType: String, row: Map<String, String>) =
    (if (entityType == "products") row.cell("sku") else row.cell("binOrIin")).ifEmpty { row.cell("name") }
private fun naturalKeyOf(entityType: String, record: JsonObject) =
    (if (entityType == "products") record.field("sku") else record.field("binOrIin")).ifEmpty { record.field("name") }

/** The organization the call works on: the admin's ?organizationId, else the session's own. */
private fun ApplicationCall.importOrganization(stub: StubBackend): String =
    if (request.header("X-Admin-Token") != null) {
        requireAdmin(stub)
        request.queryParameters["organizationId"]?.takeIf { it in stub.organizations }
            ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "organization not found")
    } else {
        session(stub).organizationId
    }

private fun template(entityType: String) =
    importTemplates.firstOrNull { it.entityType == entityType } ?: stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "unknown dataset $entityType")

/** What applying the rows would do to each, against the organization's active records. */
private fun StubBackend.planImport(org: String, body: ImportBody): List<ImportRowPlan> = locked {
    val template = template(body.entityType)
    val existing = store(org).table<JsonObject>(body.entityType).values.filter { it.active() }.associateBy { naturalKeyOf(body.entityType, it) }
    val keyCounts = body.rows.groupingBy { naturalKeyOf(body.entityType, it) }.eachCount()
    body.rows.mapIndexed { index, row ->
        val key = naturalKeyOf(body.entityType, row)
        val errors = template.requiredColumns.filter { row.cell(it).isEmpty() }.map { "$it: обязательное поле" } +
            template.numberColumns.filter { row.cell(it).isNotEmpty() && (row.cell(it).toLongOrNull() ?: -1) < 0 }.map { "$it: нужно целое число ≥ 0" } +
            listOfNotNull("$key: повторяется в файле".takeIf { key.isNotEmpty() && (keyCounts[key] ?: 0) > 1 })
        ImportRowPlan(index + 2, if (errors.isNotEmpty()) "ERROR" else if (key in existing) "UPDATE" else "CREATE", key, errors)
    }
}

private fun StubBackend.batches(org: String) = store(org).table<ImportBatch>("importBatches")

fun Route.importCenterRoutes(stub: StubBackend) {
    route("/api/import-center") {
        get("/catalog") {
            call.importOrganization(stub)
            call.respond(mapOf("templates" to importTemplates))
        }
        post("/preview") {
            val org = call.importOrganization(stub)
            call.respond(mapOf("rows" to stub.planImport(org, call.receive<ImportBody>())))
        }
        post("/apply") {
            val org = call.importOrganization(stub)
            val body = call.receive<ImportBody>()
            val batch = stub.locked {
                val plan = stub.planImport(org, body)
                val table = stub.store(org).table<JsonObject>(body.entityType)
                val now = stub.now()
                val created = mutableListOf<String>()
                val previous = mutableMapOf<String, JsonObject>()
                plan.zip(body.rows).filter { it.first.action != "ERROR" }.forEach { (rowPlan, row) ->
                    val old = table.values.firstOrNull { it.active() && naturalKeyOf(body.entityType, it) == rowPlan.naturalKey }
                    val id = old?.field("id") ?: stub.newId(if (body.entityType == "products") "prod" else "cp").also { created += it }
                    if (old != null) previous[id] = old
                    val cells = template(body.entityType).columns.filter { row.cell(it).isNotEmpty() }.associateWith { column ->
                        if (column in template(body.entityType).numberColumns) JsonPrimitive(row.cell(column).toLong()) else JsonPrimitive(row.cell(column))
                    }
                    val defaults = if (body.entityType == "products") mapOf("unit" to JsonPrimitive("шт"), "quantityScale" to JsonPrimitive(0)) else mapOf("role" to JsonPrimitive("CLIENT"))
                    table[id] = JsonObject(
                        defaults + (old ?: emptyMap()) + cells + mapOf(
                            "id" to JsonPrimitive(id), "organizationId" to JsonPrimitive(org), "isActive" to JsonPrimitive(true),
                            "createdAt" to (old?.get("createdAt") ?: JsonPrimitive(now)), "updatedAt" to JsonPrimitive(now),
                        ),
                    )
                }
                ImportBatch(
                    stub.newId("import"), body.entityType, body.fileName, "APPLIED", created.size, previous.size,
                    plan.count { it.action == "ERROR" }, now, created, previous,
                ).also { stub.batches(org)[it.id] = it }
            }
            stub.publishChange(org, if (body.entityType == "products") "PRODUCT" else "COUNTERPARTY")
            call.respond(batch)
        }
        get("/batches") {
            val org = call.importOrganization(stub)
            call.respond(stub.locked { stub.batches(org).values.sortedByDescending { it.createdAt }.toList() })
        }
        post("/batches/{batchId}/rollback") {
            val org = call.importOrganization(stub)
            val rolledBack = stub.locked {
                val batch = stub.batches(org)[call.parameters["batchId"]] ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "batch not found")
                if (batch.status != "APPLIED") stubError(HttpStatusCode.Conflict, "CONFLICT", "batch is already rolled back")
                val table = stub.store(org).table<JsonObject>(batch.entityType)
                val now = JsonPrimitive(stub.now())
                batch.createdIds.forEach { id -> table[id]?.let { table[id] = JsonObject(it + mapOf("isActive" to JsonPrimitive(false), "updatedAt" to now)) } }
                batch.previous.forEach { (id, old) -> table[id] = JsonObject(old + ("updatedAt" to now)) }
                ImportBatch(
                    batch.id, batch.entityType, batch.fileName, "ROLLED_BACK", batch.createdCount, batch.updatedCount,
                    batch.skippedCount, batch.createdAt, batch.createdIds, batch.previous,
                ).also { stub.batches(org)[it.id] = it }
            }
            stub.publishChange(org, if (rolledBack.entityType == "products") "PRODUCT" else "COUNTERPARTY")
            call.respond(rolledBack)
        }
        get("/export/{entityType}") {
            val org = call.importOrganization(stub)
            val template = template(call.parameters["entityType"].orEmpty())
            val records = stub.locked { stub.store(org).table<JsonObject>(template.entityType).values.filter { it.active() }.sortedBy { it.field("name") } }
            fun csv(value: String) = if (value.any { it == ',' || it == '"' || it == '\n' }) "\"" + value.replace("\"", "\"\"") + "\"" else value
            val content = (listOf(template.columns.joinToString(",")) + records.map { record -> template.columns.joinToString(",") { csv(record.field(it)) } }).joinToString("\n")
            call.respond(mapOf("fileName" to "${template.entityType}.csv", "content" to content))
        }
    }
}
