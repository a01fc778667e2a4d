// Stand-in for the program's backend (the real server can't be had): system status and demo data.
/*
 * For the caller's organization, all computed from the stored state:
 *  GET /api/system/health (state, sessions, realtime and branch billing checks),
 *  GET /api/system/sync-jobs (the organization's background jobs, stub.adminJobs),
 *  POST /api/system/sync-jobs/{jobId}/replay (a failed or blocked job is queued again; others 409),
 *  GET /api/system/audit-log[?limit], GET /api/system/support-cockpit, GET /api/system/support-readiness,
 *  GET /api/security/policy-editor (users, their roles and scopes), GET /api/import/catalog,
 *  GET /api/demo/health (counts against what the demo set holds),
 *  POST /api/demo/seed: creates the demo set for real in the collections the area route files keep:
 *  ProductRoutes' "products" (10, SKU DEMO-001…), stock of each in RetailRoutes' "stockBalances" at
 *  the first warehouse of warehousesOf, "counterparties" (5 customers, JsonObject records in the
 *  field names of OperationCounterpartyDto plus updatedAt), RetailRoutes' "movementDocuments" (3 NEW
 *  SALE orders, each notified as an ORDERS event), two employees in stub.users and a SUCCEEDED
 *  IMPORT job. A second seed answers 409 DEMO_DATA_EXISTS.
 */
package kz.torvelia.stub

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonObject

@Serializable private class SystemHealthCheck(val name: String, val status: String, val message: String)
@Serializable private class SystemHealthAnswer(val status: String, val service: String, val version: String, val timestamp: Long, val checks: List<SystemHealthCheck>)

@Serializable
private class SyncJobAnswer(
    val id: String, val organizationId: String, val provider: String, val family: String, val entity: String,
    val action: String, val direction: String, val status: String, val idempotencyKey: String, val message: String,
    val retryCount: Int, val maxRetries: Int, val deadLetterReason: String, val createdAt: Long, val finishedAt: Long?,
)

@Serializable
private class AuditAnswer(
    val id: String, val organizationId: String, val userId: String, val action: String, val entityType: String,
    val entityId: String, val entityLabel: String, val metadata: Map<String, String>, val createdAt: Long,
)

@Serializable
private class CockpitAnswer(
    val organizationId: String, val organizationName: String, val module: String, val userId: String, val userName: String,
    val healthStatus: String, val branchCount: Int, val employeeCount: Int, val customerCount: Int, val warehouseCount: Int,
    val skuCount: Int, val lowStockSkuCount: Int, val openVisits: Int, val overdueVisits: Int, val todaySalesTenge: Long,
    val recentSalesCount: Int, val warnings: List<String>, val recentSyncJobs: List<SyncJobAnswer>,
    val recentAuditEvents: List<AuditAnswer>, val backendRequestCount: Long, val backendErrorCount: Long,
    val activeSessionCount: Int, val generatedAt: Long,
)

@Serializable
private class SystemReadinessAnswer(
    val status: String, val readinessStatus: String, val cockpitStatus: String, val alertCount: Int, val warningCount: Int,
    val problemSyncJobCount: Int, val backendErrorCount: Long, val activeSessionCount: Int, val nextActions: List<String>,
    val generatedAt: Long,
)

@Serializable private class RolePresetAnswer(val key: String, val title: String, val permissions: List<String>)
@Serializable
private class PolicyUserAnswer(
    val userId: String, val userName: String, val role: String, val position: String, val permissions: List<String>,
    val branchIds: List<String>, val scopeStatus: String, val editable: Boolean,
)
@Serializable private class ScopeOptionAnswer(val id: String, val title: String, val type: String, val active: Boolean)
@Serializable
private class PolicyEditorAnswer(
    val status: String, val rolePresets: List<RolePresetAnswer>, val users: List<PolicyUserAnswer>,
    val branchOptions: List<ScopeOptionAnswer>, val permissionCatalog: List<String>, val warnings: List<String>, val generatedAt: Long,
)

@Serializable
private class ImportTemplateAnswer(
    val key: String, val title: String, val entityType: String, val endpoint: String,
    val requiredColumns: List<String>, val optionalColumns: List<String>, val permissionHint: String,
)
@Serializable private class ImportCatalogAnswer(val status: String, val maxRowsPerBatch: Int, val templates: List<ImportTemplateAnswer>, val nextActions: List<String>, val generatedAt: Long)

@Serializable private class DemoEntityAnswer(val key: String, val title: String, val count: Int, val minimum: Int, val status: String)
@Serializable
private class DemoOrganizationAnswer(
    val binOrIin: String, val organizationId: String, val organizationName: String, val ownerPhone: String,
    val module: String, val loginStatus: String, val entities: List<DemoEntityAnswer>,
)
@Serializable
private class DemoHealthAnswer(
    val status: String, val seedVersion: String, val environment: String, val organizations: List<DemoOrganizationAnswer>,
    val totals: List<DemoEntityAnswer>, val nextActions: List<String>, val generatedAt: Long,
)
@Serializable private class DemoSeedAnswer(val organizations: Int, val branches: Int, val employees: Int, val counterparties: Int, val products: Int, val message: String)

private val problemJobStatuses = setOf("FAILED", "BLOCKED")

/** What the demo set holds: table (or "employees"/"branches") → title, count the seed leaves. */
private val demoEntities = listOf(
    Triple("products", "Товары", 10),
    Triple("counterparties", "Контрагенты", 5),
    Triple("warehouses", "Склады", 1),
    Triple("stockBalances", "Остатки", 10),
    Triple("movementDocuments", "Документы", 3),
    Triple("employees", "Сотрудники", 3),
    Triple("branches", "Филиалы", 1),
)

private val demoProducts = listOf(
    "Вода питьевая 0,5 л" to 150L, "Сок яблочный 1 л" to 650L, "Чай чёрный 100 пак." to 1_450L, "Кофе молотый 250 г" to 2_900L,
    "Сахар 1 кг" to 520L, "Мука 2 кг" to 980L, "Рис 1 кг" to 760L, "Масло подсолнечное 1 л" to 1_150L,
    "Печенье овсяное 400 г" to 890L, "Макароны 450 г" to 430L,
)
private val demoCustomers = listOf("ИП Абдуллаев", "ТОО «Береке Маркет»", "Магазин «Ажар»", "ИП Сейткали", "Супермаркет «Дастан»")

private fun JsonObject.text(key: String): String = (this[key] as? JsonPrimitive)?.contentOrNull.orEmpty()

private fun record(vararg fields: Pair<String, Any?>): JsonObject = JsonObject(fields.associate { (key, value) ->
    key to when (value) {
        is String -> JsonPrimitive(value)
        is Number -> JsonPrimitive(value)
        is Boolean -> JsonPrimitive(value)
        is JsonElement -> value
        else -> kotlinx.serialization.json.JsonNull
    }
})

private fun StubBackend.countOf(organizationId: String, key: String): Int = when (key) {
    "employees" -> usersOf(organizationId).count { it.isActive }
    "branches" -> branchesOf(organizationId).count { it.isActive }
    else -> store(organizationId).table<Any>(key).size
}

private fun StubBackend.syncJobAnswer(job: StubAdminJob) = SyncJobAnswer(
    job.id, job.organizationId, job.type, job.type, job.title, job.type, "INBOUND", job.status, job.idempotencyKey,
    job.reason, job.attempt - 1, job.maxAttempts, if (job.deadLetter) job.reason else "", job.updatedAt,
    job.updatedAt.takeIf { job.status in setOf("SUCCEEDED", "FAILED", "BLOCKED") },
)

private fun StubBackend.auditAnswers(organizationId: String, limit: Int): List<AuditAnswer> =
    auditLog.filter { it.organizationId == organizationId }.sortedByDescending { it.createdAt }.take(limit).map {
        AuditAnswer(it.id, it.organizationId, it.userId, it.action, it.entityType, it.entityId, it.entityLabel, it.after + ("result" to it.result), it.createdAt)
    }

private fun StubBackend.healthAnswer(organizationId: String): SystemHealthAnswer = locked {
    val sessionsNow = sessions.values.count { it.expiresAt >= now() }
    val poorBranches = branchesOf(organizationId).filter { it.isActive && it.balanceTenge < dailyRate(it) }
    val checks = listOf(
        SystemHealthCheck("state", "OK", "${organizations.size} organizations, ${users.size} users"),
        SystemHealthCheck("sessions", "OK", "$sessionsNow active"),
        SystemHealthCheck("realtime", "OK", "${realtime.connectionCount()} sockets"),
        if (poorBranches.isEmpty()) SystemHealthCheck("billing", "OK", "every branch can pay today's access")
        else SystemHealthCheck("billing", "WARN", "balance below the daily rate: " + poorBranches.joinToString { it.name }),
    )
    SystemHealthAnswer(if (checks.all { it.status == "OK" }) "OK" else "DEGRADED", "optio-backend-stand-in", "stand-in", now(), checks)
}

private fun StubBackend.cockpitAnswer(session: StubSession): CockpitAnswer {
    val health = healthAnswer(session.organizationId)
    return locked {
        val org = organizations.getValue(session.organizationId)
        val user = users.getValue(session.userId)
        val stock = store(org.id).table<JsonObject>("stockBalances").values
        val products = store(org.id).table<JsonObject>("products").values
        val lowStock = stock.count { (it["quantity"] as? JsonPrimitive)?.doubleOrNull?.let { q -> q <= 0.0 } == true }
        val warnings = buildList {
            if (products.isEmpty()) add("Каталог товаров пуст")
            if (countOf(org.id, "counterparties") == 0) add("Нет контрагентов")
            health.checks.filter { it.status != "OK" }.forEach { add(it.message) }
        }
        val jobs = adminJobs.filter { it.organizationId == org.id }.sortedByDescending { it.updatedAt }
        CockpitAnswer(
            org.id, org.name, org.module, user.id, user.fullName, if (warnings.isEmpty()) "OK" else "ATTENTION",
            countOf(org.id, "branches"), countOf(org.id, "employees"), countOf(org.id, "counterparties"),
            countOf(org.id, "warehouses"), products.size, lowStock, countOf(org.id, "visits"), 0,
            0, countOf(org.id, "salesReceipts"), warnings, jobs.take(5).map { syncJobAnswer(it) }, auditAnswers(org.id, 5),
            requestCount.get(), errorCount.get(), sessions.values.count { it.organizationId == org.id && it.expiresAt >= now() }, now(),
        )
    }
}

fun Route.systemStatusRoutes(stub: StubBackend) {
    get("/api/system/health") {
        call.respond(stub.healthAnswer(call.session(stub).organizationId))
    }

    get("/api/system/sync-jobs") {
        val session = call.session(stub)
        call.respond(stub.locked {
            stub.adminJobs.filter { it.organizationId == session.organizationId }.sortedByDescending { it.updatedAt }.map { stub.syncJobAnswer(it) }
        })
    }

    post("/api/system/sync-jobs/{jobId}/replay") {
        val session = call.session(stub)
        val job = stub.locked {
            val job = stub.adminJobs.firstOrNull { it.id == call.parameters["jobId"] && it.organizationId == session.organizationId }
                ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "sync job not found")
            if (job.status !in problemJobStatuses) stubError(HttpStatusCode.Conflict, "CONFLICT", "only a failed or blocked job can be replayed")
            job.status = "QUEUED"
            job.attempt += 1
            job.reason = "manual_replay"
            job.deadLetter = false
            job.updatedAt = stub.now()
            job
        }
        val user = stub.locked { stub.users.getValue(session.userId) }
        stub.audit("SYNC_JOB_REPLAYED", "SUCCESS", "/api/system/sync-jobs/replay", user.fullName, session.organizationId, entityType = "SYNC_JOB", entityId = job.id, entityLabel = job.title, userId = user.id)
        call.respond(stub.locked { stub.syncJobAnswer(job) })
    }

    get("/api/system/audit-log") {
        val session = call.session(stub)
        val limit = call.request.queryParameters["limit"]?.toIntOrNull()?.coerceIn(1, 200) ?: 50
        call.respond(stub.locked { stub.auditAnswers(session.organizationId, limit) })
    }

    get("/api/system/support-cockpit") {
        call.respond(stub.cockpitAnswer(call.session(stub)))
    }

    get("/api/system/support-readiness") {
        val cockpit = stub.cockpitAnswer(call.session(stub))
        val problemJobs = cockpit.recentSyncJobs.count { it.status in problemJobStatuses }
        val ready = cockpit.warnings.isEmpty() && problemJobs == 0
        call.respond(
            SystemReadinessAnswer(
                if (ready) "READY" else "ATTENTION", if (ready) "READY" else "NOT_READY", cockpit.healthStatus, problemJobs,
                cockpit.warnings.size, problemJobs, cockpit.backendErrorCount, cockpit.activeSessionCount,
                cockpit.warnings.map { "Проверить: $it" }, stub.now(),
            ),
        )
    }

    get("/api/security/policy-editor") {
        val session = call.session(stub)
        call.respond(stub.locked {
            val users = stub.usersOf(session.organizationId).filter { it.isActive }
            PolicyEditorAnswer(
                "READY",
                users.groupBy { it.kind }.map { (kind, group) -> RolePresetAnswer(kind, group.first().role, group.flatMap { it.permissions }.distinct().sorted()) },
                users.map { PolicyUserAnswer(it.id, it.fullName, it.role, it.position, it.permissions, it.branchIds, if (it.branchIds.isEmpty()) "GLOBAL" else "BRANCH", it.kind != "OWNER") },
                stub.branchesOf(session.organizationId).map { ScopeOptionAnswer(it.id, it.name, "BRANCH", it.isActive) },
                users.flatMap { it.permissions }.distinct().sorted(),
                users.filter { it.kind != "OWNER" && it.branchIds.isEmpty() }.map { "${it.fullName}: нет филиала" },
                stub.now(),
            )
        })
    }

    get("/api/import/catalog") {
        val session = call.session(stub)
        val products = stub.locked { stub.countOf(session.organizationId, "products") }
        call.respond(
            ImportCatalogAnswer(
                "READY", 500,
                listOf(
                    ImportTemplateAnswer(
                        "products", "Товары", "PRODUCT", "/api/products", listOf("name"),
                        listOf("sku", "barcode", "unit", "category", "purchasePriceTenge", "salePriceTenge"), "inventory.manage",
                    ),
                ),
                listOf("В каталоге товаров: $products"), stub.now(),
            ),
        )
    }

    get("/api/demo/health") {
        val session = call.session(stub)
        call.respond(stub.locked {
            val org = stub.organizations.getValue(session.organizationId)
            val entities = demoEntities.map { (key, title, minimum) ->
                val count = stub.countOf(org.id, key)
                DemoEntityAnswer(key, title, count, minimum, if (count >= minimum) "OK" else "LOW")
            }
            val owner = stub.usersOf(org.id).firstOrNull { it.kind == "OWNER" || it.kind == "MANAGER" }
            val complete = entities.all { it.status == "OK" }
            DemoHealthAnswer(
                if (complete) "READY" else "INCOMPLETE", "demo-v1", "stand-in",
                listOf(DemoOrganizationAnswer(org.binOrIin, org.id, org.name, owner?.phone.orEmpty(), org.module, org.status, entities)),
                entities, if (complete) emptyList() else listOf("Загрузите демо-данные"), stub.now(),
            )
        })
    }

    post("/api/demo/seed") {
        val session = call.session(stub)
        val now = stub.now()
        val orders = mutableListOf<Pair<String, String>>()
        val answer = stub.locked {
            val org = stub.organizations.getValue(session.organizationId)
            val store = stub.store(org.id)
            val products = store.table<JsonObject>("products")
            if (products.values.any { it.text("sku").startsWith("DEMO-") }) {
                stubError(HttpStatusCode.Conflict, "DEMO_DATA_EXISTS", "demo data is already loaded into this organization")
            }
            val branches = stub.branchesOf(org.id).filter { it.isActive }
            val branch = branches.firstOrNull() ?: stubError(HttpStatusCode.Conflict, "CONFLICT", "the organization has no active branch")
            val warehouse = stub.warehousesOf(org.id).first()
            val stock = store.table<JsonObject>("stockBalances")
            val created = demoProducts.mapIndexed { index, (name, price) ->
                val id = stub.newId("prod")
                val sku = "DEMO-%03d".format(index + 1)
                products[id] = record(
                    "id" to id, "organizationId" to org.id, "name" to name, "sku" to sku, "unit" to "шт", "category" to "Демо",
                    "purchasePriceTenge" to price * 8 / 10, "salePriceTenge" to price, "quantityScale" to 0, "isActive" to true,
                    "createdAt" to now, "updatedAt" to now,
                )
                val quantity = 20.0 + index * 5
                stock["${warehouse.id}|$id"] = stubJson.encodeToJsonElement(
                    StockBalance.serializer(),
                    StockBalance(
                        warehouse.id, warehouse.name, warehouse.branchId, warehouse.branchName, id, sku, "", name, "шт", quantity,
                        availableQuantity = quantity, minStock = 5.0, maxStock = 100.0, lowStock = false, suggestedReorderQuantity = 0.0,
                        purchasePriceTenge = price * 8 / 10, salePriceTenge = price, updatedAt = now,
                    ),
                ).jsonObject
                Triple(id, name, price)
            }
            val counterparties = store.table<JsonObject>("counterparties")
            val customers = demoCustomers.map { name ->
                val id = stub.newId("cp")
                counterparties[id] = record(
                    "id" to id, "organizationId" to org.id, "name" to name, "role" to "CUSTOMER", "branchId" to branch.id,
                    "branchName" to branch.name, "isActive" to true, "createdAt" to now, "updatedAt" to now,
                )
                id to name
            }
            val documents = store.table<JsonObject>("movementDocuments")
            customers.take(3).forEachIndexed { index, (customerId, customerName) ->
                val id = stub.newId("doc")
                val lines = created.drop(index * 2).take(2)
                val number = "DEMO-S-${index + 1}"
                documents[id] = stubJson.encodeToJsonElement(
                    StubMovementDocument.serializer(),
                    StubMovementDocument(
                        id, org.id, "SALE", number, "NEW", warehouse.id, warehouse.name, customerId, customerName, "",
                        stub.localDate(branch.timeZoneId).toString(), lines.sumOf { it.third * 2 }, "",
                        lines.map { (productId, name, price) -> DocumentItem(stub.newId("item"), "", productId, name, 2.0, price, price * 2) },
                        now, "demo-$number",
                    ),
                ).jsonObject
                orders += id to "Заказ $number · $customerName"
            }
            listOf("Демо торговый представитель" to "SALES_REP", "Демо кладовщик" to "WAREHOUSE").forEach { (name, kind) ->
                val id = stub.newId("user")
                stub.users[id] = StubUser(
                    id = id, organizationId = org.id, phone = "+7709" + id.filter(Char::isDigit).takeLast(7).padStart(7, '0'),
                    password = stub.newToken(), fullName = name, role = if (kind == "SALES_REP") "Торговый представитель" else "Кладовщик",
                    kind = kind, branchIds = listOf(branch.id), createdAt = now,
                )
            }
            stub.adminJobs += StubAdminJob(
                stub.newId("job"), org.id, "IMPORT", "Демо-данные", "SUCCEEDED", "", org.name,
                stub.users.getValue(session.userId).fullName, now, idempotencyKey = "demo-seed-${org.id}",
            )
            DemoSeedAnswer(1, 0, 2, customers.size, created.size, "demo data loaded into ${org.name}")
        }
        val user = stub.locked { stub.users.getValue(session.userId) }
        stub.audit("DEMO_DATA_SEEDED", "SUCCESS", "/api/demo/seed", user.fullName, session.organizationId, userId = user.id, entityType = "ORGANIZATION", entityId = session.organizationId)
        listOf("WAREHOUSE", "PRODUCT", "STOCK", "COUNTERPARTY", "EMPLOYEE").forEach { stub.publishChange(session.organizationId, it) }
        orders.forEach { (id, title) -> stub.notify(session.organizationId, "ORDERS", id, title, "CREATED", "NEW") }
        call.respond(answer)
    }
}
