// Stand-in for the program's backend (the real server can't be had): 1C reconciliation, Kaspi reconciliation, ERP integration center.
/*
 * The outside systems (1C, an ERP, Kaspi) are not rebuilt: what the program sends is kept, and what
 * is reported is computed from the organization's own records.
 *
 * 1C: POST /api/integrations/reconciliation/run compares the active "products" and "counterparties"
 * with the 1C links kept here ("oneCMappings": entity|id → external id and the record's updatedAt
 * when it was sent): no link → missing_in_external (warning; map or ignore), a record changed after
 * it was sent → stale (critical; replay or ignore). GET /api/integrations/reconciliation[?connectorId]
 * gives the last run's mismatches with their current status and counts computed from them.
 * POST .../mismatches/{id}/map {externalId, reason} links it, .../replay {reason} resends it,
 * .../ignore {reason} sets it aside (it stays ignored on later runs); each needs a reason, works on an
 * open mismatch only (else 409), writes an audit event and answers the action result; a repeated
 * idempotency key answers the first result.
 *
 * Provider tokens: GET /api/integrations/credentials (one account per provider of the catalogue below, with
 * its settings; a token is never given back, only tokenSaved), PUT /api/integrations/credentials/{id}
 * (a blank token keeps the saved one; the daily limit must be a whole number > 0; an account can be
 * enabled only with a saved token).
 *
 * Kaspi: GET /api/finance/kaspi-reconciliation — each Kaspi QR payment (PaymentRoutes' "kaspiPayments")
 * against its sales receipt: expected, paid, difference, MATCHED / MISSING_PAYMENT / MISSING_RECEIPT.
 *
 * ERP: GET /api/erp/workspace (warehouses, connectors, one webhook alias per warehouse, jobs, ID
 * mappings); POST /api/erp/connectors (create/update; name required), /rotate (issues a new
 * credential, shown only in this answer; the old one stops), /credentials/revoke, /policies (IMPORT is
 * refused for Optio-owned stock and orders), /mappings (external and Optio IDs required, the Optio
 * record must exist, an external ID linked twice answers 409), /exports (one job per active record of
 * the entity: DONE and linked when the connector is active with a credential, else FAILED),
 * /jobs/resolve (RETRY runs the job again, LINK links it to an Optio record, SKIP sets it aside).
 */
package kz.torvelia.stub

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import java.security.MessageDigest
import java.time.Instant
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.longOrNull

@Serializable
class OneCLink(val entityType: String, val optioId: String, val externalId: String, val revision: Long, val name: String)

@Serializable
data class StubMismatch(
    val mismatchId: String, val connectorId: String, val entityType: String, val optioId: String, val externalId: String = "",
    val displayName: String, val mismatchType: String, val optioValue: String = "", val externalValue: String = "",
    val sourceOfTruth: String = "optio", val severity: String, val status: String = "open", val detectedAt: Long,
    val safeActions: List<String> = emptyList(), val safeMessage: String = "",
)

@Serializable
class ReconciliationRun(val runId: String, val connectorId: String, val startedAt: Long, val matched: Map<String, Int>, val counts: Map<String, Int>)

@Serializable
class ReconciliationAudit(
    val actionId: String, val mismatchId: String, val connectorId: String, val entityType: String, val actionType: String,
    val actor: String, val organizationId: String, val reason: String, val idempotencyKey: String, val oldStatus: String,
    val newStatus: String, val safeResult: String, val createdAt: Long,
)

@Serializable
class ReconciliationActionBody(val idempotencyKey: String = "", val reason: String = "", val externalId: String = "")

@Serializable
data class StubErpConnector(
    val id: String, val name: String, val adapter: String, val warehouseId: String, val warehouseName: String,
    val active: Boolean = true, val credentialHash: String? = null, val webhookProfile: String? = null,
    val policies: List<StubErpPolicy> = emptyList(),
)

@Serializable
class StubErpPolicy(val entity: String, val owner: String, val mode: String)

@Serializable
data class StubErpJob(
    val id: String, val connectorId: String, val entity: String, val direction: String, val status: String,
    val externalId: String? = null, val internalId: String? = null, val localRevision: String? = null, val reason: String? = null,
    val lastError: String? = null, val attempts: Int = 0, val updatedAt: String, val attemptHistory: List<StubErpAttempt> = emptyList(),
)

@Serializable
class StubErpAttempt(val attempt: Int, val result: String, val at: String, val httpStatus: Int? = null, val error: String? = null)

@Serializable
class StubErpMapping(val connectorId: String, val entity: String, val internalId: String, val externalId: String, val localRevision: String? = null, val origin: String)

@Serializable
data class StubIntegrationAccount(
    val id: String, val provider: String, val purpose: String, val tokenHash: String? = null, val merchantId: String = "",
    val webhookUrl: String = "", val dailyLimit: String = "500000", val enabled: Boolean = false, val allowedRoles: Set<String> = emptySet(),
)

private val providerCatalogue = listOf(
    StubIntegrationAccount("kaspi", "KASPI", "Платежи Kaspi QR", allowedRoles = setOf("OWNER", "MANAGER", "ACCOUNTANT")),
    StubIntegrationAccount("one-c", "1C", "Обмен с 1C", allowedRoles = setOf("OWNER", "MANAGER")),
)

private fun StubIntegrationAccount.view() = mapOf(
    "id" to id, "provider" to provider, "purpose" to purpose,
    "status" to when { tokenHash == null -> "NOT_CONFIGURED"; enabled -> "ACTIVE"; else -> "DISABLED" },
    "tokenSaved" to (tokenHash != null), "merchantId" to merchantId, "webhookUrl" to webhookUrl, "dailyLimit" to dailyLimit,
    "enabled" to enabled, "allowedRoles" to allowedRoles.toList(),
)

private val reconciledEntities = linkedMapOf("products" to "Товары", "counterparties" to "Контрагенты")
private fun JsonObject.activeRecord() = (this["isActive"] as? JsonPrimitive)?.booleanOrNull ?: true
private fun JsonObject.changedAt() = (this["updatedAt"] as? JsonPrimitive)?.longOrNull ?: (this["createdAt"] as? JsonPrimitive)?.longOrNull ?: 0L
private fun StubBackend.records(org: String, entity: String) = store(org).table<JsonObject>(entity).values.filter { it.activeRecord() }
private fun bad(message: String): Nothing = stubError(HttpStatusCode.BadRequest, "VALIDATION_ERROR", message)
/** Plain maps, lists and values as JSON, for answers in the field names of the program's DTOs. */
private fun anyJson(value: Any?): JsonElement = when (value) {
    null -> JsonNull
    is JsonElement -> value
    is String -> JsonPrimitive(value)
    is Number -> JsonPrimitive(value)
    is Boolean -> JsonPrimitive(value)
    is Map<*, *> -> JsonObject(value.entries.associate { (key, item) -> key.toString() to anyJson(item) })
    is Iterable<*> -> JsonArray(value.map { anyJson(it) })
    else -> JsonPrimitive(value.toString())
}
private fun sha256(text: String) = MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

/** The last run's mismatches as stored, with counts and connector health computed from them. */
private fun StubBackend.reconciliationSummary(org: String, connectorId: String): Map<String, Any?> = locked {
    val run = store(org).table<ReconciliationRun>("reconciliationRuns")[connectorId]
    val mismatches = store(org).table<StubMismatch>("reconciliationMismatches").values.filter { it.connectorId == connectorId }
    val open = mismatches.filter { it.status == "open" }
    val entities = if (run == null) emptyList() else reconciledEntities.map { (type, title) ->
        val mine = mismatches.filter { it.entityType == type }
        val mineOpen = mine.filter { it.status == "open" }
        mapOf(
            "entityType" to type, "displayName" to title, "optioCount" to (run.counts[type] ?: 0),
            "matched" to (run.matched[type] ?: 0) + mine.count { it.status == "resolved" },
            "missingInExternal" to mineOpen.count { it.mismatchType == "missing_in_external" },
            "mismatched" to mineOpen.count { it.mismatchType == "stale" }, "ignored" to mine.count { it.status == "ignored" },
            "critical" to mineOpen.count { it.severity == "critical" }, "lastCheckedAt" to run.startedAt,
        )
    }
    mapOf(
        "connector" to mapOf(
            "connectorId" to connectorId, "provider" to "1C", "displayName" to "1C",
            "status" to when { run == null -> "not_run"; open.isEmpty() -> "healthy"; else -> "degraded" },
            "lastSuccessfulSyncAt" to run?.startedAt, "totalIssues" to open.size, "criticalIssues" to open.count { it.severity == "critical" },
            "freshnessStatus" to if (run != null && now() - run.startedAt < 3_600_000) "fresh" else "stale",
        ),
        "entities" to entities,
        "mismatches" to mismatches.sortedWith(compareBy({ it.status != "open" }, { it.severity != "critical" }, { it.displayName }))
            .map { stubJson.encodeToJsonElement(StubMismatch.serializer(), it) },
        "generatedAt" to now(),
    )
}

fun Route.integrationRoutes(stub: StubBackend) {
    get("/api/integrations/reconciliation") {
        val session = call.session(stub)
        call.respond(anyJson(stub.reconciliationSummary(session.organizationId, call.request.queryParameters["connectorId"] ?: "1c")))
    }

    post("/api/integrations/reconciliation/run") {
        val session = call.session(stub)
        val connectorId = call.receive<JsonObject>().str("connectorId").ifBlank { "1c" }
        val org = session.organizationId
        val run = stub.locked {
            val links = stub.store(org).table<OneCLink>("oneCMappings")
            val table = stub.store(org).table<StubMismatch>("reconciliationMismatches")
            val previous = table.values.associateBy { it.mismatchId }
            table.values.removeIf { it.connectorId == connectorId && it.status != "ignored" }
            val now = stub.now()
            val matched = mutableMapOf<String, Int>()
            val counts = mutableMapOf<String, Int>()
            reconciledEntities.forEach { (type, _) ->
                val records = stub.records(org, type)
                counts[type] = records.size
                records.forEach { record ->
                    val id = record.str("id")
                    val link = links["$type|$id"]
                    val (kind, severity, actions) = when {
                        link == null -> Triple("missing_in_external", "warning", listOf("map", "ignore"))
                        record.changedAt() > link.revision -> Triple("stale", "critical", listOf("replay", "ignore"))
                        else -> { matched[type] = (matched[type] ?: 0) + 1; return@forEach }
                    }
                    val mismatchId = "mm-$type-$id-$kind"
                    if (previous[mismatchId]?.status == "ignored") return@forEach
                    table[mismatchId] = StubMismatch(
                        mismatchId, connectorId, type, id, link?.externalId.orEmpty(), record.str("name"), kind,
                        record.str("name"), link?.name.orEmpty(), severity = severity, detectedAt = now, safeActions = actions,
                        safeMessage = if (link == null) "Запись Optio не связана с 1C" else "Запись изменена после отправки в 1C",
                    )
                }
            }
            ReconciliationRun(stub.newId("recon-run"), connectorId, now, matched, counts)
                .also { stub.store(org).table<ReconciliationRun>("reconciliationRuns")[connectorId] = it }
        }
        val open = stub.locked { stub.store(org).table<StubMismatch>("reconciliationMismatches").values.count { it.connectorId == connectorId && it.status == "open" } }
        stub.publishChange(org, "INTEGRATION")
        call.respond(
            anyJson(
                mapOf(
                    "runId" to run.runId, "connectorId" to connectorId, "status" to "completed", "startedAt" to run.startedAt,
                    "completedAt" to stub.now(), "progress" to 100, "mismatchCount" to open, "matchedCount" to run.matched.values.sum(),
                ),
            ),
        )
    }

    post("/api/integrations/reconciliation/mismatches/{mismatchId}/{action}") {
        val session = call.session(stub)
        val action = call.parameters["action"].orEmpty()
        if (action !in setOf("map", "replay", "ignore")) stubError(HttpStatusCode.NotFound, "NOT_FOUND", "unknown action")
        val body = call.receive<ReconciliationActionBody>()
        val org = session.organizationId
        val audit = stub.locked {
            val audits = stub.store(org).table<ReconciliationAudit>("reconciliationAudit")
            audits.values.firstOrNull { body.idempotencyKey.isNotBlank() && it.idempotencyKey == body.idempotencyKey }?.let { return@locked it }
            if (body.reason.isBlank()) bad("Укажите причину")
            if (action == "map" && body.externalId.isBlank()) bad("Укажите ID во внешней системе")
            val table = stub.store(org).table<StubMismatch>("reconciliationMismatches")
            val mismatch = table[call.parameters["mismatchId"]] ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "Расхождение не найдено")
            if (mismatch.status != "open") stubError(HttpStatusCode.Conflict, "CONFLICT", "Расхождение уже обработано: ${mismatch.status}")
            if (action !in mismatch.safeActions) stubError(HttpStatusCode.Conflict, "CONFLICT", "Действие $action недоступно для ${mismatch.mismatchType}")
            val record = stub.store(org).table<JsonObject>(mismatch.entityType)[mismatch.optioId]
            val links = stub.store(org).table<OneCLink>("oneCMappings")
            val key = "${mismatch.entityType}|${mismatch.optioId}"
            when (action) {
                "map" -> links[key] = OneCLink(mismatch.entityType, mismatch.optioId, body.externalId.trim(), record?.changedAt() ?: 0, record?.str("name").orEmpty())
                "replay" -> links[key]?.let { links[key] = OneCLink(it.entityType, it.optioId, it.externalId, record?.changedAt() ?: 0, record?.str("name").orEmpty()) }
            }
            val newStatus = if (action == "ignore") "ignored" else "resolved"
            table[mismatch.mismatchId] = mismatch.copy(status = newStatus, externalId = if (action == "map") body.externalId.trim() else mismatch.externalId, safeActions = emptyList())
            ReconciliationAudit(
                stub.newId("recon-action"), mismatch.mismatchId, mismatch.connectorId, mismatch.entityType, action,
                stub.users[session.userId]?.fullName.orEmpty(), org, body.reason.trim(), body.idempotencyKey, mismatch.status, newStatus,
                "${mismatch.displayName}: $newStatus", stub.now(),
            ).also { audits[it.actionId] = it }
        }
        stub.publishChange(org, "INTEGRATION")
        call.respond(
            anyJson(
                mapOf(
                    "actionId" to audit.actionId, "idempotencyKey" to audit.idempotencyKey, "actor" to audit.actor, "reason" to audit.reason,
                    "createdAt" to audit.createdAt, "resultingStatus" to audit.newStatus, "safeMessage" to audit.safeResult,
                    "auditEvent" to stubJson.encodeToJsonElement(ReconciliationAudit.serializer(), audit),
                ),
            ),
        )
    }

    get("/api/finance/kaspi-reconciliation") {
        val org = call.session(stub).organizationId
        val rows = stub.locked {
            val receipts = stub.store(org).table<JsonObject>("salesReceipts")
            stub.store(org).table<KaspiQrPaymentAnswer>("kaspiPayments").values.sortedByDescending { it.createdAt }.map { payment ->
                val receipt = receipts[payment.receiptId]
                val paid = if (payment.paid) payment.amountTenge else 0L
                mapOf(
                    "receiptId" to payment.receiptId, "receiptNumber" to receipt?.str("receiptNumber").orEmpty(), "paymentId" to payment.id,
                    "externalId" to payment.qrPayload, "expectedAmountTenge" to payment.amountTenge, "paidAmountTenge" to paid,
                    "differenceTenge" to payment.amountTenge - paid,
                    "status" to when { !payment.paid -> "MISSING_PAYMENT"; receipt == null -> "MISSING_RECEIPT"; else -> "MATCHED" },
                )
            }
        }
        call.respond(anyJson(rows))
    }

    get("/api/integrations/credentials") {
        val org = call.session(stub).organizationId
        val stored = stub.locked { stub.store(org).table<StubIntegrationAccount>("integrationAccounts").toMap() }
        call.respond(anyJson(providerCatalogue.map { (stored[it.id] ?: it).view() }))
    }

    put("/api/integrations/credentials/{accountId}") {
        val org = call.session(stub).organizationId
        val body = call.receive<JsonObject>()
        val saved = stub.locked {
            val table = stub.store(org).table<StubIntegrationAccount>("integrationAccounts")
            val current = providerCatalogue.firstOrNull { it.id == call.parameters["accountId"] }?.let { table[it.id] ?: it }
                ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "Провайдер не найден")
            val limit = body.str("dailyLimit").trim()
            if ((limit.toLongOrNull() ?: 0) <= 0) bad("Дневной лимит — целое число больше нуля")
            val token = body.str("token").trim()
            val tokenHash = if (token.isNotEmpty()) sha256(token) else current.tokenHash
            val enabled = (body["enabled"] as? JsonPrimitive)?.booleanOrNull ?: current.enabled
            if (enabled && tokenHash == null) bad("Сначала сохраните токен")
            current.copy(tokenHash = tokenHash, merchantId = body.str("merchantId").trim(), webhookUrl = body.str("webhookUrl").trim(), dailyLimit = limit, enabled = enabled)
                .also { table[it.id] = it }
        }
        stub.publishChange(org, "INTEGRATION")
        call.respond(anyJson(saved.view()))
    }

    erpRoutes(stub)
}

private fun StubBackend.erpConnectors(org: String) = store(org).table<StubErpConnector>("erpConnectors")
private fun StubBackend.erpJobs(org: String) = store(org).table<StubErpJob>("erpJobs")
private fun StubBackend.erpMappings(org: String) = store(org).table<StubErpMapping>("erpMappings")

private fun StubBackend.erpConnectorView(org: String, connector: StubErpConnector): Map<String, Any?> {
    val jobs = erpJobs(org).values.filter { it.connectorId == connector.id }
    return mapOf(
        "id" to connector.id, "name" to connector.name, "adapter" to connector.adapter, "warehouseId" to connector.warehouseId,
        "warehouseName" to connector.warehouseName, "active" to connector.active, "hasCredential" to (connector.credentialHash != null),
        "webhookProfile" to connector.webhookProfile, "lastSuccessfulExport" to jobs.filter { it.status == "DONE" }.maxOfOrNull { it.updatedAt },
        "latestError" to jobs.filter { it.status == "FAILED" }.maxByOrNull { it.updatedAt }?.lastError,
        "policies" to connector.policies.map { mapOf("entity" to it.entity, "owner" to it.owner, "mode" to it.mode) },
    )
}

/** Runs an export job once more: it succeeds and links the record only for an active connector with a credential. */
private fun StubBackend.attempt(org: String, job: StubErpJob, connector: StubErpConnector): StubErpJob {
    val at = Instant.ofEpochMilli(now()).toString()
    val error = if (!connector.active || connector.credentialHash == null) "Нет действующего ключа подключения" else null
    val externalId = job.externalId ?: "erp-${job.internalId}"
    if (error == null && erpMappings(org).values.none { it.connectorId == connector.id && it.entity == job.entity && it.internalId == job.internalId }) {
        erpMappings(org)[newId("erp-map")] = StubErpMapping(connector.id, job.entity, job.internalId.orEmpty(), externalId, job.localRevision, "EXPORT")
    }
    return job.copy(
        status = if (error == null) "DONE" else "FAILED", externalId = if (error == null) externalId else job.externalId, lastError = error,
        attempts = job.attempts + 1, updatedAt = at,
        attemptHistory = job.attemptHistory + StubErpAttempt(job.attempts + 1, if (error == null) "DONE" else "FAILED", at, if (error == null) 200 else 401, error),
    )
}

private fun Route.erpRoutes(stub: StubBackend) {
    get("/api/erp/workspace") {
        val org = call.session(stub).organizationId
        val answer = stub.locked {
            val warehouses = stub.warehousesOf(org).filter { it.isActive }
            mapOf(
                "readOnly" to false,
                "warehouses" to warehouses.map { mapOf("id" to it.id, "name" to it.name) },
                "connectors" to stub.erpConnectors(org).values.map { stub.erpConnectorView(org, it) },
                "webhookProfiles" to warehouses.map { mapOf("alias" to "erp-${it.id}", "warehouseId" to it.id) },
                "jobs" to stub.erpJobs(org).values.sortedByDescending { it.updatedAt }.map { stubJson.encodeToJsonElement(StubErpJob.serializer(), it) },
                "mappings" to stub.erpMappings(org).values.map { stubJson.encodeToJsonElement(StubErpMapping.serializer(), it) },
            )
        }
        call.respond(anyJson(answer))
    }

    post("/api/erp/{action...}") {
        val org = call.session(stub).organizationId
        val action = call.parameters.getAll("action").orEmpty().joinToString("/")
        val values = call.receive<Map<String, String>>()
        fun value(key: String) = values[key].orEmpty().trim()
        var issued: String? = null
        val connector = stub.locked {
            val connectors = stub.erpConnectors(org)
            fun existing() = connectors[value("connectorId")] ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "Подключение не найдено")
            when (action) {
                "connectors" -> {
                    if (value("name").isEmpty()) bad("Укажите название подключения")
                    val warehouse = stub.warehousesOf(org).firstOrNull { it.id == value("warehouseId") } ?: bad("Выберите склад")
                    val previous = connectors[value("connectorId")]
                    val saved = (previous ?: StubErpConnector(stub.newId("erp"), "", "", "", "")).copy(
                        name = value("name"), adapter = value("adapter").ifEmpty { "1C" }, warehouseId = warehouse.id,
                        warehouseName = warehouse.name, webhookProfile = value("webhookProfile").ifEmpty { null },
                    )
                    connectors[saved.id] = saved
                    saved
                }
                "rotate" -> {
                    val credential = "erp_" + stub.newToken()
                    issued = credential
                    existing().copy(credentialHash = sha256(credential)).also { connectors[it.id] = it }
                }
                "credentials/revoke" -> {
                    val current = existing()
                    if (current.credentialHash == null) stubError(HttpStatusCode.Conflict, "CONFLICT", "У подключения нет ключа")
                    current.copy(credentialHash = null).also { connectors[it.id] = it }
                }
                "policies" -> {
                    val current = existing()
                    val mode = value("mode").ifEmpty { "DISABLED" }
                    if (mode == "IMPORT" && value("entity") in setOf("stock", "orders")) bad("Остатки и заказы ведёт Optio: импорт из ERP недоступен")
                    val policy = StubErpPolicy(value("entity"), if (mode == "IMPORT") "ERP" else "OPTIO", mode)
                    current.copy(policies = current.policies.filter { it.entity != policy.entity } + policy).also { connectors[it.id] = it }
                }
                "mappings" -> {
                    val current = existing()
                    if (value("externalId").isEmpty() || value("internalId").isEmpty()) bad("Укажите внешний ID и ID записи Optio")
                    if (value("entity") in reconciledEntities && stub.store(org).table<JsonObject>(value("entity"))[value("internalId")] == null) {
                        stubError(HttpStatusCode.NotFound, "NOT_FOUND", "Запись Optio ${value("internalId")} не найдена")
                    }
                    if (stub.erpMappings(org).values.any { it.connectorId == current.id && it.entity == value("entity") && it.externalId == value("externalId") }) {
                        stubError(HttpStatusCode.Conflict, "CONFLICT", "Внешний ID ${value("externalId")} уже связан")
                    }
                    stub.erpMappings(org)[stub.newId("erp-map")] = StubErpMapping(current.id, value("entity"), value("internalId"), value("externalId"), null, "MANUAL")
                    current
                }
                "exports" -> {
                    val current = existing()
                    val records = if (value("entity") in reconciledEntities) stub.records(org, value("entity")) else emptyList()
                    if (records.isEmpty()) bad("Нет записей для экспорта")
                    records.forEach { record ->
                        val job = StubErpJob(
                            stub.newId("erp-job"), current.id, value("entity"), "EXPORT", "PENDING", internalId = record.str("id"),
                            localRevision = record.changedAt().toString(), updatedAt = Instant.ofEpochMilli(stub.now()).toString(),
                        )
                        stub.erpJobs(org)[job.id] = stub.attempt(org, job, current)
                    }
                    current
                }
                "jobs/resolve" -> {
                    val job = stub.erpJobs(org)[value("jobId")] ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "Задание не найдено")
                    val current = connectors[job.connectorId] ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "Подключение не найдено")
                    stub.erpJobs(org)[job.id] = when (value("resolution")) {
                        "LINK" -> {
                            if (value("internalId").isEmpty()) bad("Укажите ID записи Optio")
                            stub.attempt(org, job.copy(internalId = value("internalId")), current)
                        }
                        "SKIP" -> job.copy(status = "SKIPPED", updatedAt = Instant.ofEpochMilli(stub.now()).toString())
                        else -> stub.attempt(org, job, current)
                    }
                    current
                }
                else -> stubError(HttpStatusCode.NotFound, "NOT_FOUND", "unknown ERP action $action")
            }
        }
        stub.publishChange(org, "INTEGRATION")
        val view = stub.locked { stub.erpConnectorView(org, connector) }
        call.respond(
            if (action == "rotate") anyJson(mapOf("connector" to view, "credential" to issued))
            else anyJson(mapOf("status" to "ok")),
        )
    }
}
