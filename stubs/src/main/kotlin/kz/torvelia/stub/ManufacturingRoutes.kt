// Stand-in for the program's backend (the real server can't be had): production recipes, batches and the manufacturing workspace.
/*
 * POST /api/production/recipes (OperationUpsertProductionRecipeRequest: an unknown or missing id
 * creates the recipe, a known id adds a new revision; output and raw products must be stored
 * products). POST /api/production/batches (OperationCreateProductionBatchRequest: status PLANNED
 * plans a job; any other status posts at once: the recipe's materials × quantity / recipe output
 * leave the warehouse's "stockBalances" and the output enters it, refused with 409 when a material
 * is short; the same idempotencyKey returns the first batch; a cancelled key is refused).
 * POST /api/production/batches/cancel (COMMITTED with the batch when the key was stored, else
 * CANCELLED and the key is closed). POST /api/manufacturing/jobs/{id}/post (PostManufacturingJob:
 * posts a planned job with its actual material use, good and rejected output).
 * GET /api/manufacturing/workspace?today&from&to (warehouses, every recipe revision, the jobs of
 * the period and the output/consumption totals of its posted jobs).
 * Tables: "productionRecipes" (StubRecipe), "productionBatches" (StubBatch), "productionCancelled"
 * (closed keys); each posted batch also adds a "movementDocuments" record of type PRODUCTION.
 */
package kz.torvelia.stub

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import kotlin.math.roundToLong

@Serializable
class RecipeItem(val id: String = "", val rawProductId: String, val rawProductName: String = "", val quantity: Double, val unit: String = "шт")

@Serializable
class RecipeRevision(
    val revision: Int, val name: String, val outputProductId: String, val outputProductName: String, val outputQuantity: Double,
    val outputUnit: String, val items: List<RecipeItem>, val createdAt: Long,
)

@Serializable
class StubRecipe(val id: String, val organizationId: String, val isActive: Boolean, val revisions: List<RecipeRevision>, val createdAt: Long)

@Serializable
class BatchMaterial(val productId: String, val name: String, val unit: String, val planned: Double, val actual: Double = 0.0, val loss: Double = 0.0, val cost: Long = 0)

@Serializable
class StubBatch(
    val id: String, val organizationId: String, val recipeId: String, val recipeName: String, val revision: Int,
    val warehouseId: String, val warehouseName: String, val plannedStartDate: String, val outputProductId: String,
    val outputProductName: String, val outputUnit: String, val plannedQuantity: Double, val outputQuantity: Double = 0.0,
    val scrapQuantity: Double = 0.0, val scrapReason: String = "", val batchNumber: String = "", val expiryDate: String = "",
    val comment: String = "", val status: String, val materials: List<BatchMaterial>, val idempotencyKey: String,
    val postedOn: String = "", val totalCostTenge: Long = 0, val unitCostTenge: Long = 0,
    val expectedRawQuantity: Double = materials.sumOf { it.planned }, val actualRawQuantity: Double = materials.sumOf { it.actual },
    val createdAt: Long,
)

@Serializable
class BatchRequest(
    val recipeId: String, val idempotencyKey: String = "", val warehouseId: String? = null, val plannedStartDate: String = "",
    val outputQuantity: Double, val batchNumber: String = "", val expiryDate: String = "", val scrapQuantity: Double = 0.0,
    val scrapReason: String = "", val status: String = "COMPLETED", val comment: String = "",
)

@Serializable
class ConsumptionInput(val productId: String, val quantity: String, val lossQuantity: String)

@Serializable
class PostJobRequest(
    val jobId: String, val goodQuantity: String, val rejectQuantity: String, val rejectReason: String, val batchNumber: String,
    val expiry: String, val materials: List<ConsumptionInput>,
)

private fun <T> StubBackend.mfg(org: String, name: String, serializer: kotlinx.serialization.KSerializer<T>) =
    JsonTable(store(org).table<JsonObject>(name), serializer)

private fun StubBackend.recipes(org: String) = mfg(org, "productionRecipes", StubRecipe.serializer())
private fun StubBackend.batches(org: String) = mfg(org, "productionBatches", StubBatch.serializer())
private fun round3(value: Double): Double = (value * 1000).roundToLong() / 1000.0
private fun plain(value: Double): String = round3(value).let { if (it % 1.0 == 0.0) it.toLong().toString() else it.toString() }
private fun number(text: String, field: String): Double =
    text.trim().replace(',', '.').ifEmpty { "0" }.toDoubleOrNull()?.takeIf { it >= 0.0 && it.isFinite() }
        ?: stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "Неверное количество: $field")

private fun StubBackend.product(org: String, id: String, what: String): JsonObject =
    store(org).table<JsonObject>("products")[id] ?: stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "$what должно быть сохранено в базе")

/** Takes the materials out of and the good output into the warehouse; refused when a material is short. */
private fun StubBackend.post(org: String, batch: StubBatch, good: Double, materials: List<BatchMaterial>, today: String): StubBatch {
    val warehouse = warehousesOf(org).first { it.id == batch.warehouseId }
    materials.forEach { material ->
        val have = available(org, warehouse.id, material.productId)
        if (round3(material.actual) > round3(have)) {
            stubError(HttpStatusCode.Conflict, "INSUFFICIENT_STOCK", "Недостаточно «${material.name}»: нужно ${plain(material.actual)}, на складе ${plain(have)}")
        }
    }
    val products = store(org).table<JsonObject>("products")
    val costed = materials.map { m ->
        BatchMaterial(m.productId, m.name, m.unit, m.planned, m.actual, m.loss, (m.actual * ((products[m.productId]?.get("purchasePriceTenge") as? JsonPrimitive)?.longOrNull ?: 0L)).roundToLong())
    }
    costed.forEach { move(org, warehouse, it.productId, -it.actual) }
    if (good > 0.0) move(org, warehouse, batch.outputProductId, good)
    val total = costed.sumOf { it.cost }
    val posted = StubBatch(
        batch.id, org, batch.recipeId, batch.recipeName, batch.revision, batch.warehouseId, batch.warehouseName, batch.plannedStartDate,
        batch.outputProductId, batch.outputProductName, batch.outputUnit, batch.plannedQuantity, good, batch.scrapQuantity,
        batch.scrapReason, batch.batchNumber, batch.expiryDate, batch.comment, "COMPLETED", costed, batch.idempotencyKey, today, total,
        if (good > 0.0) (total / good).roundToLong() else 0L, createdAt = batch.createdAt,
    )
    batches(org)[batch.id] = posted
    val count = store(org).table<JsonObject>("movementDocuments").values.count { it.str("type") == "PRODUCTION" } + 1
    val document = StubMovementDocument(
        newId("doc"), org, "PRODUCTION", "ПРВ-%05d".format(count), "ACCEPTED", warehouse.id, warehouse.name, null, "", "", today, total,
        "${batch.recipeName} · ${batch.batchNumber}".trimEnd(' ', '·'),
        costed.mapIndexed { i, m -> DocumentItem("${i + 1}", productId = m.productId, productName = m.name, quantity = -m.actual, amountTenge = m.cost) } +
            DocumentItem("${costed.size + 1}", productId = batch.outputProductId, productName = batch.outputProductName, quantity = good, amountTenge = total),
        now(), batch.idempotencyKey,
    )
    store(org).table<JsonObject>("movementDocuments")[document.id] = stubJson.encodeToJsonElement(StubMovementDocument.serializer(), document).jsonObject
    return posted
}

private fun revisionJson(recipe: StubRecipe, r: RecipeRevision) = buildJsonObject {
    put("id", "${recipe.id}:${r.revision}"); put("recipeId", recipe.id); put("revision", r.revision); put("title", r.name)
    put("instructions", ""); put("outputProductId", r.outputProductId); put("outputName", r.outputProductName)
    put("outputUnit", r.outputUnit); put("outputScale", 3); put("outputQuantity", plain(r.outputQuantity))
    put("materials", stubJson.encodeToJsonElement(r.items.map { materialJson(it.rawProductId, it.rawProductName, it.unit, it.quantity) }))
}

private fun materialJson(id: String, name: String, unit: String, quantity: Double, actual: Double? = null, loss: Double? = null, cost: Long? = null) = buildJsonObject {
    put("productId", id); put("name", name); put("unit", unit); put("scale", 3); put("quantity", plain(quantity))
    put("enteredQuantity", plain(quantity)); put("plannedQuantity", plain(quantity))
    put("actualQuantity", actual?.let(::plain).orEmpty()); put("lossQuantity", loss?.let(::plain).orEmpty()); cost?.let { put("cost", it.toString()) }
}

private fun StubBackend.jobJson(org: String, batch: StubBatch): JsonObject {
    val recipe = recipes(org)[batch.recipeId]
    val revision = recipe?.revisions?.firstOrNull { it.revision == batch.revision }
    return buildJsonObject {
        put("id", batch.id); put("warehouseId", batch.warehouseId); put("warehouseName", batch.warehouseName)
        put("plannedOn", batch.plannedStartDate); put("plannedQuantity", plain(batch.plannedQuantity)); put("note", batch.comment)
        put("recipe", if (recipe != null && revision != null) revisionJson(recipe, revision) else JsonObject(emptyMap()))
        put("plannedMaterials", stubJson.encodeToJsonElement(batch.materials.map { materialJson(it.productId, it.name, it.unit, it.planned) }))
        if (batch.status == "COMPLETED") put("posting", buildJsonObject {
            put("postedOn", batch.postedOn); put("goodQuantity", plain(batch.outputQuantity)); put("rejectQuantity", plain(batch.scrapQuantity))
            put("rejectReason", batch.scrapReason); put("batchNumber", batch.batchNumber); put("expiry", batch.expiryDate)
            put("actualCost", batch.totalCostTenge.toString()); put("unitCost", batch.unitCostTenge.toString())
            put("materials", stubJson.encodeToJsonElement(batch.materials.map { materialJson(it.productId, it.name, it.unit, it.planned, it.actual, it.loss, it.cost) }))
        })
    }
}

/** One report line per product: planned, actual and lost quantities and the cost, summed over the posted jobs. */
private fun reportLines(rows: List<List<Any>>) = rows.groupBy { it[0] as String }.map { (id, group) ->
    buildJsonObject {
        put("productId", id); put("name", group[0][1] as String); put("unit", group[0][2] as String)
        put("planned", plain(group.sumOf { it[3] as Double })); put("actual", plain(group.sumOf { it[4] as Double }))
        put("loss", plain(group.sumOf { it[5] as Double })); put("cost", group.sumOf { it[6] as Long }.toString())
    }
}

private fun StubBackend.mayProduce(session: StubSession): Boolean =
    users[session.userId]?.let { it.kind.uppercase() in managingKinds || "movement.create" in it.permissions } == true

fun Route.manufacturingRoutes(stub: StubBackend) {
    post("/api/production/recipes") {
        val session = call.session(stub)
        val request = call.receive<JsonObject>()
        val org = session.organizationId
        val saved = stub.locked {
            val name = request.str("name").trim()
            if (name.isEmpty()) stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "Название рецептуры обязательно")
            val output = stub.product(org, request.str("outputProductId"), "Готовая продукция")
            val outputQuantity = request.str("outputQuantity").toDoubleOrNull()?.takeIf { it > 0 }
                ?: stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "Выход продукции должен быть больше нуля")
            val items = stubJson.decodeFromJsonElement(kotlinx.serialization.builtins.ListSerializer(RecipeItem.serializer()), request["items"] ?: kotlinx.serialization.json.JsonArray(emptyList()))
            if (items.isEmpty() || items.any { it.quantity <= 0 }) stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "Укажите сырьё и его расход")
            val lines = items.mapIndexed { i, item ->
                val raw = stub.product(org, item.rawProductId, "Сырьё ${item.rawProductName}")
                RecipeItem("${i + 1}", item.rawProductId, raw.str("name"), item.quantity, raw.str("unit").ifBlank { "шт" })
            }
            val id = request.str("id").ifBlank { stub.newId("recipe") }
            val previous = stub.recipes(org)[id]
            val revision = RecipeRevision(
                (previous?.revisions?.maxOf { it.revision } ?: 0) + 1, name, output.str("id"), output.str("name"), outputQuantity,
                output.str("unit").ifBlank { "шт" }, lines, stub.now(),
            )
            val active = (request["isActive"] as? JsonPrimitive)?.contentOrNull != "false"
            StubRecipe(id, org, active, previous?.revisions.orEmpty() + revision, previous?.createdAt ?: stub.now()).also { stub.recipes(org)[id] = it }
        }
        stub.publishChange(org, "PRODUCTION")
        val last = saved.revisions.last()
        call.respond(buildJsonObject {
            put("id", saved.id); put("organizationId", org); put("name", last.name); put("outputProductId", last.outputProductId)
            put("outputProductName", last.outputProductName); put("outputQuantity", last.outputQuantity); put("outputUnit", last.outputUnit)
            put("isActive", saved.isActive); put("items", stubJson.encodeToJsonElement(last.items)); put("createdAt", saved.createdAt)
        })
    }

    post("/api/production/batches") {
        val session = call.session(stub)
        val request = call.receive<BatchRequest>()
        val org = session.organizationId
        if (!stub.mayProduce(session)) stubError(HttpStatusCode.Forbidden, "FORBIDDEN", "Недостаточно прав для этого действия")
        val batch = stub.locked {
            stub.batches(org).values.firstOrNull { request.idempotencyKey.isNotBlank() && it.idempotencyKey == request.idempotencyKey }?.let { return@locked it }
            if (request.idempotencyKey in stub.store(org).table<Boolean>("productionCancelled")) {
                stubError(HttpStatusCode.Conflict, "CANCELLED", "Этот запрос выпуска отменён")
            }
            val recipe = stub.recipes(org)[request.recipeId]?.takeIf { it.isActive } ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "Рецептура не найдена")
            if (request.outputQuantity <= 0) stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "Количество должно быть больше нуля")
            val warehouse = stub.warehousesOf(org).firstOrNull { it.id == (request.warehouseId ?: it.id) }
                ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "Склад не найден")
            val revision = recipe.revisions.last()
            val factor = request.outputQuantity / revision.outputQuantity
            val materials = revision.items.map { BatchMaterial(it.rawProductId, it.rawProductName, it.unit, round3(it.quantity * factor)) }
            val today = stub.localDate(stub.branches[warehouse.branchId]?.timeZoneId ?: "Asia/Almaty").toString()
            val planned = StubBatch(
                stub.newId("batch"), org, recipe.id, revision.name, revision.revision, warehouse.id, warehouse.name,
                request.plannedStartDate.ifBlank { today }, revision.outputProductId, revision.outputProductName, revision.outputUnit,
                request.outputQuantity, request.outputQuantity, request.scrapQuantity, request.scrapReason, request.batchNumber, request.expiryDate,
                request.comment, "PLANNED", materials, request.idempotencyKey, createdAt = stub.now(),
            )
            if (request.status == "PLANNED") planned.also { stub.batches(org)[it.id] = it }
            else stub.post(org, planned, request.outputQuantity, materials.map { BatchMaterial(it.productId, it.name, it.unit, it.planned, it.planned) }, today)
        }
        stub.publishChange(org, "PRODUCTION")
        call.respond(batch)
    }

    post("/api/production/batches/cancel") {
        val session = call.session(stub)
        val request = call.receive<BatchRequest>()
        val answer = stub.locked {
            val batch = stub.batches(session.organizationId).values.firstOrNull { request.idempotencyKey.isNotBlank() && it.idempotencyKey == request.idempotencyKey }
            if (batch == null) stub.store(session.organizationId).table<Boolean>("productionCancelled")[request.idempotencyKey] = true
            buildJsonObject {
                put("status", if (batch == null) "CANCELLED" else "COMMITTED")
                batch?.let { put("batch", stubJson.encodeToJsonElement(StubBatch.serializer(), it)) }
            }
        }
        call.respond(answer)
    }

    post("/api/manufacturing/jobs/{id}/post") {
        val session = call.session(stub)
        val request = call.receive<PostJobRequest>()
        val org = session.organizationId
        if (!stub.mayProduce(session)) stubError(HttpStatusCode.Forbidden, "FORBIDDEN", "Недостаточно прав для этого действия")
        val job = stub.locked {
            val batch = stub.batches(org)[call.parameters["id"]] ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "Задание не найдено")
            if (batch.status != "PLANNED") stubError(HttpStatusCode.Conflict, "CONFLICT", "Задание уже проведено")
            val good = number(request.goodQuantity, "годный выпуск")
            val reject = number(request.rejectQuantity, "брак")
            if (good + reject <= 0.0) stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "Укажите годный выпуск или брак")
            if (reject > 0.0 && request.rejectReason.isBlank()) stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "Укажите причину брака")
            val materials = batch.materials.map { m ->
                val input = request.materials.firstOrNull { it.productId == m.productId }
                if (input == null || input.quantity.isBlank()) stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "Укажите расход «${m.name}»")
                val actual = number(input.quantity, m.name)
                val loss = number(input.lossQuantity, m.name)
                if (loss > actual) stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "Потери «${m.name}» больше расхода")
                BatchMaterial(m.productId, m.name, m.unit, m.planned, actual, loss)
            }
            val today = stub.localDate(stub.branches[stub.warehousesOf(org).firstOrNull { it.id == batch.warehouseId }?.branchId.orEmpty()]?.timeZoneId ?: "Asia/Almaty").toString()
            val marked = StubBatch(
                batch.id, org, batch.recipeId, batch.recipeName, batch.revision, batch.warehouseId, batch.warehouseName, batch.plannedStartDate,
                batch.outputProductId, batch.outputProductName, batch.outputUnit, batch.plannedQuantity, 0.0, reject, request.rejectReason.trim(),
                request.batchNumber.trim(), request.expiry.trim(), batch.comment, batch.status, batch.materials, batch.idempotencyKey, createdAt = batch.createdAt,
            )
            stub.jobJson(org, stub.post(org, marked, good, materials, today))
        }
        stub.publishChange(org, "PRODUCTION")
        call.respond(job)
    }

    get("/api/manufacturing/workspace") {
        val session = call.session(stub)
        val org = session.organizationId
        val query = call.request.queryParameters
        val from = query["from"].orEmpty()
        val to = query["to"].orEmpty()
        val workspace = stub.locked {
            val may = stub.mayProduce(session)
            val recipes = stub.recipes(org).values.filter { it.isActive }
            val jobs = stub.batches(org).values
                .filter { (from.isBlank() || it.plannedStartDate >= from) && (to.isBlank() || it.plannedStartDate <= to) }
                .sortedByDescending { it.createdAt }
            val posted = jobs.filter { it.status == "COMPLETED" }
            buildJsonObject {
                put("today", query["today"].orEmpty()); put("from", from); put("to", to)
                put("canPlan", may); put("canPost", may); put("canCost", may)
                put("warehouses", stubJson.encodeToJsonElement(stub.warehousesOf(org).map { mapOf("id" to it.id, "name" to it.name) }))
                put("recipes", stubJson.encodeToJsonElement(recipes.flatMap { r -> r.revisions.map { revisionJson(r, it) } }))
                put("jobs", stubJson.encodeToJsonElement(jobs.map { stub.jobJson(org, it) }))
                put("jobCount", jobs.size); put("postedCount", posted.size)
                put("output", stubJson.encodeToJsonElement(reportLines(posted.map {
                    listOf(it.outputProductId, it.outputProductName, it.outputUnit, it.plannedQuantity, it.outputQuantity, it.scrapQuantity, it.totalCostTenge)
                })))
                put("consumption", stubJson.encodeToJsonElement(reportLines(posted.flatMap { b ->
                    b.materials.map { listOf(it.productId, it.name, it.unit, it.planned, it.actual, it.loss, it.cost) }
                })))
            }
        }
        call.respond(workspace)
    }
}
