// Stand-in for the program's backend (the real server can't be had): visits, route days and their plan/fact.
/*
 * Table "visits": JsonObject in the field names of OperationVisitDto (status PLANNED, STARTED,
 * COMPLETED, SKIPPED), plus lastOperationId and mediaCount.
 * GET /api/visits (by planDate and route sequence; ?dateTo keeps planDate <= dateTo).
 * POST /api/visits (OperationUpsertVisitRequest): no id plans a visit of one of the organization's
 * counterparties (404 otherwise) for an employee of the organization (default the caller) on
 * planDate (default today), as the employee's next stop of that day; a known id updates it (the
 * offline queue replays visit steps this way).
 * POST /api/visits/{id}/media (OperationVisitMediaUploadRequest): keeps the shelf photo's facts
 * (photoUrl, mediaCount); empty or non-base64 data is refused.
 * POST /api/visits/{id}/start|finish|skip (OperationVisitTransitionRequest): start needs a planned
 * visit and no other started visit of the employee; finish needs a started visit with its shelf
 * photo (409 REQUIRED_PHOTO_MISSING) and checklist (400) — every visit asks for both; skip needs a reason. The same operationId answers
 * the step again as idempotent. Wrong states answer 409 with the reason.
 * The bootstrap carries "visits" (changed since its last answer) and "routes" (today's, always whole).
 * GET /api/routes[?date]: per employee the day's planned/started/completed/skipped visits and the orders
 * made on them (the dashboard's route widgets);
 * GET /api/routes/day: the caller's visits of today (the branch's date) as stops with a summary;
 * GET /api/routes/plan-fact[?date]: per employee planned/completed/skipped visits and the orders
 * (movementDocuments of type ORDER/SALE with sourceVisitId) of that date.
 */
package kz.torvelia.stub

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import java.util.Base64
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

private fun StubBackend.visits(org: String) = store(org).table<JsonObject>("visits")

private fun JsonObject.with(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject(this + pairs.associate { (key, value) ->
    key to when (value) {
        null -> JsonNull
        is JsonElement -> value
        is Number -> JsonPrimitive(value)
        is Boolean -> JsonPrimitive(value)
        else -> JsonPrimitive(value.toString())
    }
})

private fun JsonObject.double(key: String): Double? = (this[key] as? JsonPrimitive)?.doubleOrNull

private fun metersBetween(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
    val dLat = Math.toRadians(lat2 - lat1)
    val dLon = Math.toRadians(lon2 - lon1)
    val a = sin(dLat / 2).pow(2) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLon / 2).pow(2)
    return 6_371_000 * 2 * atan2(sqrt(a), sqrt(1 - a))
}

private fun JsonObject.checklistDone() = (this["merchandisingChecklist"] as? JsonArray)?.isNotEmpty() == true
private fun JsonObject.photoDone() = str("photoUrl").isNotBlank()

private fun daySummary(employee: StubUser?, date: String, visits: List<JsonObject>) = buildJsonObject {
    val done = visits.count { it.str("status") == "COMPLETED" }
    val skipped = visits.count { it.str("status") == "SKIPPED" }
    put("date", date); put("employeeId", employee?.id.orEmpty()); put("employeeName", employee?.fullName.orEmpty())
    put("routeId", "route-${employee?.id.orEmpty()}-$date")
    put("status", when { visits.isEmpty() -> "EMPTY"; done + skipped == visits.size -> "COMPLETED"; visits.any { it.str("status") != "PLANNED" } -> "IN_PROGRESS"; else -> "PLANNED" })
    put("plannedVisits", visits.size); put("completedVisits", done); put("skippedVisits", skipped)
    put("activeVisitId", visits.firstOrNull { it.str("status") == "STARTED" }?.str("id").orEmpty())
    put("visitedCustomers", visits.filter { it.str("status") == "COMPLETED" }.map { it.str("counterpartyId") }.distinct().size)
    put("routeProgressPercent", if (visits.isEmpty()) 0.0 else (done + skipped) * 100.0 / visits.size)
}

private fun StubBackend.dayVisits(org: String, userId: String, date: String) =
    visits(org).values.filter { it.str("employeeUserId") == userId && it.str("planDate") == date }.sortedBy { it.num("routeSequence") }

/** Per employee the date's planned/started/completed/skipped visits and the orders made on them (OperationEmployeeRouteSummaryDto). */
private fun StubBackend.routeSummaries(org: String, date: String) = JsonArray(locked {
    val orders = store(org).table<JsonObject>("movementDocuments").values
        .filter { it.str("type") in setOf("ORDER", "SALE") && it.str("status") != "CANCELLED" }
    visits(org).values.filter { it.str("planDate") == date }.groupBy { it.str("employeeUserId") }.map { (employeeId, visits) ->
        val own = orders.filter { order -> visits.any { it.str("id") == order.str("sourceVisitId") } }
        buildJsonObject {
            put("employeeUserId", employeeId); put("employeeName", users[employeeId]?.fullName.orEmpty())
            put("planCount", visits.size); put("startedCount", visits.count { it.str("status") == "STARTED" })
            put("factCount", visits.count { it.str("status") == "COMPLETED" }); put("skippedCount", visits.count { it.str("status") == "SKIPPED" })
            put("orderedTenge", own.sumOf { it.num("amountTenge").toLong() }); put("orderCount", own.size)
            put("visits", JsonArray(visits.sortedBy { it.num("routeSequence") }))
        }
    }
})

private fun StubBackend.visitList(org: String, since: Long?, dateTo: String = "") = JsonArray(locked {
    visits(org).values.filter { (dateTo.isBlank() || it.str("planDate") <= dateTo) && it.changedSince(since) }
        .sortedWith(compareBy({ it.str("planDate") }, { it.num("routeSequence") }))
})

fun Route.visitRoutes(stub: StubBackend) {
    stub.bootstrapSection("visits") { session, since -> stub.visitList(session.organizationId, since) }
    stub.bootstrapSection("routes") { session, _ -> stub.routeSummaries(session.organizationId, stub.today(session).toString()) }

    get("/api/visits") {
        val session = call.session(stub)
        call.respond(stub.visitList(session.organizationId, null, call.request.queryParameters["dateTo"].orEmpty()))
    }

    post("/api/visits") {
        val session = call.session(stub)
        val request = call.receive<JsonObject>()
        val saved = stub.locked {
            val org = session.organizationId
            val visits = stub.visits(org)
            val previous = request.str("id").takeIf(String::isNotBlank)?.let { visits[it] ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "Визит не найден") }
            val counterparty = stub.store(org).table<JsonObject>("counterparties")[request.str("counterpartyId").ifBlank { previous?.str("counterpartyId").orEmpty() }]
                ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "Контрагент не найден")
            val employee = stub.users[request.str("employeeUserId").ifBlank { previous?.str("employeeUserId") ?: session.userId }]
                ?.takeIf { it.organizationId == org } ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "Сотрудник не найден")
            val date = request.str("planDate").ifBlank { previous?.str("planDate") ?: stub.today(session).toString() }
            val id = previous?.str("id") ?: stub.newId("visit")
            val sequence = request.num("routeSequence").toInt().takeIf { it > 0 }
                ?: (stub.dayVisits(org, employee.id, date).maxOfOrNull { it.num("routeSequence").toInt() } ?: 0) + 1
            (previous ?: JsonObject(emptyMap())).with(*request.filterKeys { it != "id" }.map { it.key to it.value }.toTypedArray()).with(
                "id" to id, "organizationId" to org, "employeeUserId" to employee.id, "employeeName" to employee.fullName,
                "counterpartyId" to counterparty.str("id"), "counterpartyName" to counterparty.str("name"), "planDate" to date,
                "status" to request.str("status").ifBlank { "PLANNED" }, "routeSequence" to sequence,
                "photoUrl" to request.str("photoUrl").ifBlank { previous?.str("photoUrl").orEmpty() },
                "mediaCount" to (previous?.num("mediaCount") ?: 0.0).toInt(),
                "createdAt" to (previous?.num("createdAt")?.toLong() ?: stub.now()), "updatedAt" to stub.now(),
            ).also { visits[id] = it }
        }
        stub.publishChange(session.organizationId, "VISIT")
        call.respond(saved)
    }

    post("/api/visits/{id}/media") {
        val session = call.session(stub)
        val request = call.receive<JsonObject>()
        val bytes = runCatching { Base64.getDecoder().decode(request.str("base64Data").substringAfter("base64,")) }.getOrNull()
        if (bytes == null || bytes.isEmpty()) stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "Файл фото пустой или повреждён")
        val answer = stub.locked {
            val visits = stub.visits(session.organizationId)
            val visit = visits[call.parameters["id"]] ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "Визит не найден")
            val mediaId = stub.newId("media")
            val media = buildJsonObject {
                put("mediaId", mediaId); put("visitId", visit.str("id")); put("fileName", request.str("fileName").ifBlank { "$mediaId.jpg" })
                put("contentType", request.str("contentType").ifBlank { "image/jpeg" }); put("sizeBytes", bytes.size)
                put("checksumSha256", java.security.MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) })
                put("mediaUrl", "/api/visits/${visit.str("id")}/media/$mediaId"); put("uploadedAt", stub.now())
            }
            val updated = visit.with("photoUrl" to media.str("mediaUrl"), "mediaCount" to visit.num("mediaCount").toInt() + 1, "updatedAt" to stub.now())
            visits[visit.str("id")] = updated
            buildJsonObject { put("media", media); put("visit", updated) }
        }
        stub.publishChange(session.organizationId, "VISIT")
        call.respond(answer)
    }

    post("/api/visits/{id}/{action}") {
        val session = call.session(stub)
        val action = call.parameters["action"].orEmpty()
        if (action !in setOf("start", "finish", "skip")) stubError(HttpStatusCode.NotFound, "NOT_FOUND", "Неизвестное действие визита")
        val request = call.receive<JsonObject>()
        val answer = stub.locked {
            val org = session.organizationId
            val visits = stub.visits(org)
            val visit = visits[call.parameters["id"]] ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "Визит не найден")
            val operationId = request.str("operationId")
            val previousState = visit.str("status")
            val idempotent = operationId.isNotBlank() && visit.str("lastOperationId") == operationId
            val now = stub.now()
            val lat = request.double("latitude")
            val lon = request.double("longitude")
            val counterparty = stub.store(org).table<JsonObject>("counterparties")[visit.str("counterpartyId")]
            val distance = if (lat != null && lon != null) counterparty?.double("latitude")?.let { cLat -> counterparty.double("longitude")?.let { metersBetween(lat, lon, cLat, it) } } else null
            val updated = if (idempotent) visit else when (action) {
                "start" -> {
                    if (previousState != "PLANNED") stubError(HttpStatusCode.Conflict, "VISIT_STATE", "Начать можно только запланированный визит")
                    stub.dayVisits(org, visit.str("employeeUserId"), visit.str("planDate")).firstOrNull { it.str("status") == "STARTED" }?.let {
                        stubError(HttpStatusCode.Conflict, "VISIT_ACTIVE", "Сначала завершите визит: ${it.str("counterpartyName")}")
                    }
                    visit.with("status" to "STARTED", "startedAt" to now, "startLatitude" to lat, "startLongitude" to lon, "startDistanceMeters" to distance)
                }
                "finish" -> {
                    if (previousState != "STARTED") stubError(HttpStatusCode.Conflict, "VISIT_STATE", "Завершить можно только начатый визит")
                    if (!visit.photoDone()) stubError(HttpStatusCode.Conflict, "REQUIRED_PHOTO_MISSING", "Добавьте фото полки")
                    if (!visit.checklistDone()) stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "Checklist required: заполните чек-лист визита")
                    visit.with("status" to "COMPLETED", "endedAt" to now, "endLatitude" to lat, "endLongitude" to lon, "endDistanceMeters" to distance,
                        "comment" to request.str("comment").ifBlank { visit.str("comment") })
                }
                else -> {
                    if (previousState !in setOf("PLANNED", "STARTED")) stubError(HttpStatusCode.Conflict, "VISIT_STATE", "Этот визит уже закрыт")
                    val reason = request.str("reason").trim()
                    if (reason.isEmpty()) stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "Укажите причину пропуска")
                    visit.with("status" to "SKIPPED", "skipReason" to reason, "endedAt" to now, "comment" to request.str("comment"))
                }
            }.with("lastOperationId" to operationId, "updatedAt" to if (idempotent) visit.num("updatedAt").toLong() else now)
            visits[visit.str("id")] = updated
            val day = stub.dayVisits(org, updated.str("employeeUserId"), updated.str("planDate"))
            buildJsonObject {
                put("visitId", updated.str("id")); put("action", action); put("previousState", if (idempotent) updated.str("status") else previousState)
                put("resultingState", updated.str("status")); put("idempotent", idempotent); put("operationId", operationId)
                put("routeDaySummary", daySummary(stub.users[updated.str("employeeUserId")], updated.str("planDate"), day))
                if (lat != null && lon != null) put("geo", buildJsonObject {
                    put("result", if (distance == null) "NO_TARGET" else if (distance <= 200) "INSIDE" else "OUTSIDE")
                    put("latitude", lat); put("longitude", lon); put("distanceMeters", distance); put("coordinatesAvailable", distance != null)
                    if (distance != null && distance > 200) put("warning", "Вы в ${distance.toLong()} м от точки")
                })
                put("visit", updated)
            }
        }
        stub.publishChange(session.organizationId, "VISIT")
        call.respond(answer)
    }

    get("/api/routes") {
        val session = call.session(stub)
        call.respond(stub.routeSummaries(session.organizationId, call.request.queryParameters["date"]?.takeIf(String::isNotBlank) ?: stub.today(session).toString()))
    }

    get("/api/routes/day") {
        val session = call.session(stub)
        val answer = stub.locked {
            val org = session.organizationId
            val user = stub.users[session.userId]
            val date = stub.today(session).toString()
            val day = stub.dayVisits(org, session.userId, date)
            val counterparties = stub.store(org).table<JsonObject>("counterparties")
            val summary = daySummary(user, date, day)
            buildJsonObject {
                put("date", date); put("employeeId", session.userId); put("employeeName", user?.fullName.orEmpty())
                put("branchId", session.activeBranchId); put("branchName", stub.branches[session.activeBranchId]?.name.orEmpty())
                put("routeId", summary.str("routeId")); put("status", summary.str("status")); put("summary", summary)
                putJsonArray("stops") {
                    day.forEach { visit ->
                        val c = counterparties[visit.str("counterpartyId")]
                        add(buildJsonObject {
                            put("visitId", visit.str("id")); put("routeId", summary.str("routeId")); put("sequence", visit.num("routeSequence").toInt())
                            put("customerId", visit.str("counterpartyId")); put("customerName", visit.str("counterpartyName"))
                            put("customerPhone", c?.str("phone").orEmpty()); put("address", c?.str("address").orEmpty())
                            put("latitude", c?.double("latitude")); put("longitude", c?.double("longitude"))
                            put("coordinatesAvailable", c?.double("latitude") != null && c.double("longitude") != null)
                            put("status", visit.str("status")); put("creditLimit", c?.num("creditLimitTenge")?.toLong() ?: 0)
                            put("checklistRequired", true); put("checklistCompleted", visit.checklistDone())
                            put("photoRequired", true); put("photoCompleted", visit.photoDone())
                            put("skipReason", visit.str("skipReason")); put("visit", visit)
                        })
                    }
                }
            }
        }
        call.respond(answer)
    }

    get("/api/routes/plan-fact") {
        val session = call.session(stub)
        val answer = stub.locked {
            val org = session.organizationId
            val date = call.request.queryParameters["date"]?.takeIf(String::isNotBlank) ?: stub.today(session).toString()
            val dayVisits = stub.visits(org).values.filter { it.str("planDate") == date }
            val visitIds = dayVisits.map { it.str("id") }.toSet()
            val orders = stub.store(org).table<JsonObject>("movementDocuments").values
                .filter { it.str("type") in setOf("ORDER", "SALE") && it.str("sourceVisitId") in visitIds && it.str("status") != "CANCELLED" }
            val rows = dayVisits.groupBy { it.str("employeeUserId") }.map { (employeeId, visits) ->
                val own = orders.filter { order -> visits.any { it.str("id") == order.str("sourceVisitId") } }
                val summary = daySummary(stub.users[employeeId], date, visits.sortedBy { it.num("routeSequence") })
                buildJsonObject {
                    put("employeeUserId", employeeId); put("employeeName", stub.users[employeeId]?.fullName.orEmpty()); put("routeStatus", summary.str("status"))
                    put("plannedVisits", visits.size); put("completedVisits", summary.num("completedVisits").toInt()); put("skippedVisits", summary.num("skippedVisits").toInt())
                    put("activeCustomer", visits.firstOrNull { it.str("status") == "STARTED" }?.str("counterpartyName").orEmpty())
                    put("orders", own.size); put("amount", own.sumOf { it.num("amountTenge").toLong() })
                    put("conversionPercent", if (summary.num("completedVisits") > 0) own.size * 100.0 / summary.num("completedVisits") else 0.0)
                }
            }
            buildJsonObject {
                put("filters", buildJsonObject { put("date", date) })
                put("summary", buildJsonObject {
                    put("employeesPlanned", rows.size); put("employeesStarted", rows.count { it.str("routeStatus") != "PLANNED" })
                    put("employeesNotStarted", rows.count { it.str("routeStatus") == "PLANNED" }); put("employeesCompleted", rows.count { it.str("routeStatus") == "COMPLETED" })
                    put("plannedVisits", dayVisits.size); put("completedVisits", dayVisits.count { it.str("status") == "COMPLETED" })
                    put("skippedVisits", dayVisits.count { it.str("status") == "SKIPPED" }); put("orders", orders.size); put("orderAmount", orders.sumOf { it.num("amountTenge").toLong() })
                })
                put("rows", JsonArray(rows)); put("generatedAt", stub.now())
            }
        }
        call.respond(answer)
    }
}
