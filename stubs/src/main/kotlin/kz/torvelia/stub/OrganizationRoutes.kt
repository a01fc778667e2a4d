// Stand-in for the program's backend (the real server can't be had): organization administration.
/*
 * POST /api/branches (create, or edit when id is given: name, city, address, time zone, sign-in
 * window and days, active flag; a new branch gets its billing account and joins its creator's
 * branches); GET /api/organization/modules; GET /api/billing/branch-accounts (balance and daily
 * rate of each branch); GET /api/billing/ledger?branchId&employeeUserId&operationType&period&limit&offset
 * (top-ups and daily charges, newest first, with the balance before and after each entry worked
 * out from the branch's balance now). Branch writes need an owner, director or admin, or the
 * organizations.manage permission.
 */
package kz.torvelia.stub

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import java.time.ZoneId
import kotlinx.serialization.Serializable

@Serializable
class BranchBody(
    val id: String? = null,
    val name: String = "",
    val city: String = "",
    val address: String = "",
    val timeZoneId: String = "Asia/Almaty",
    val loginPolicyEnabled: Boolean = false,
    val loginWindowStartMinute: Int? = null,
    val loginWindowEndMinute: Int? = null,
    val loginAllowedDays: List<Int> = listOf(1, 2, 3, 4, 5, 6, 7),
    val defaultWarehouseId: String = "",
    val isActive: Boolean = true,
)

@Serializable
class LedgerPageEntryAnswer(
    val id: String, val accountId: String, val organizationId: String, val branchId: String, val branchName: String,
    val employeeUserId: String, val employeeName: String, val operationType: String, val amountTenge: Long,
    val balanceBeforeTenge: Long, val balanceAfterTenge: Long, val dailyRateTenge: Long, val billingDate: String,
    val invoiceNumber: String, val comment: String, val createdAt: Long,
)

@Serializable
class LedgerPageAnswer(
    val organizationId: String, val branchId: String, val totalTopUpTenge: Long, val totalChargedTenge: Long,
    val entries: List<LedgerPageEntryAnswer>, val limit: Int, val offset: Int, val nextOffset: Int?, val hasMore: Boolean,
)

private val periodDays = mapOf("DAY" to 1L, "WEEK" to 7L, "MONTH" to 30L)

private fun validBranch(body: BranchBody) {
    if (body.name.isBlank()) stubError(HttpStatusCode.BadRequest, "VALIDATION_ERROR", "branch name is required")
    if (runCatching { ZoneId.of(body.timeZoneId) }.isFailure) stubError(HttpStatusCode.BadRequest, "VALIDATION_ERROR", "unknown time zone")
    if (body.loginPolicyEnabled) {
        val start = body.loginWindowStartMinute
        val end = body.loginWindowEndMinute
        if (start == null || end == null || start < 0 || end > 24 * 60 || start >= end) {
            stubError(HttpStatusCode.BadRequest, "VALIDATION_ERROR", "sign-in window must start before it ends")
        }
        if (body.loginAllowedDays.isEmpty() || body.loginAllowedDays.any { it !in 1..7 }) {
            stubError(HttpStatusCode.BadRequest, "VALIDATION_ERROR", "choose the days sign-in is allowed")
        }
    }
}

fun Route.organizationRoutes(stub: StubBackend) {
    post("/api/branches") {
        val session = call.session(stub)
        val actor = stub.users[session.userId] ?: stubError(HttpStatusCode.Unauthorized, "SESSION_EXPIRED", "session not found or expired")
        if (actor.kind !in managingKinds && "organizations.manage" !in actor.permissions) {
            stubError(HttpStatusCode.Forbidden, "FORBIDDEN", "organizations.manage permission is required")
        }
        val body = call.receive<BranchBody>()
        validBranch(body)
        val branch = stub.locked {
            val branch = body.id?.takeIf { it.isNotBlank() }?.let { id ->
                stub.branches[id]?.takeIf { it.organizationId == session.organizationId }
                    ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "branch not found")
            } ?: StubBranch(id = stub.newId("br"), organizationId = session.organizationId, name = body.name, createdAt = stub.now()).also {
                stub.branches[it.id] = it
                stub.billingAccounts += it.id
                if (actor.branchIds.isNotEmpty()) actor.branchIds = actor.branchIds + it.id
            }
            branch.name = body.name.trim()
            branch.city = body.city.trim()
            branch.address = body.address.trim()
            branch.timeZoneId = body.timeZoneId
            branch.loginPolicyEnabled = body.loginPolicyEnabled
            branch.loginWindowStartMinute = body.loginWindowStartMinute.takeIf { body.loginPolicyEnabled }
            branch.loginWindowEndMinute = body.loginWindowEndMinute.takeIf { body.loginPolicyEnabled }
            branch.loginAllowedDays = body.loginAllowedDays.distinct().sorted()
            branch.defaultWarehouseId = body.defaultWarehouseId
            branch.isActive = body.isActive
            branch.updatedAt = stub.now()
            branch
        }
        stub.audit(if (body.id.isNullOrBlank()) "BRANCH_CREATED" else "BRANCH_UPDATED", "SUCCESS", call.request.local.uri,
            actor.fullName, session.organizationId, branch.id, entityType = "BRANCH", entityId = branch.id, entityLabel = branch.name)
        stub.publishChange(session.organizationId, "BRANCH", branch.id)
        call.respond(stub.locked { stub.branchAnswer(branch) })
    }

    get("/api/organization/modules") {
        val session = call.session(stub)
        val org = stub.organizations.getValue(session.organizationId)
        call.respond(listOf(ModuleAnswer("mod-${org.id}", org.id, org.module, moduleTitles[org.module].orEmpty(), true, org.createdAt)))
    }

    get("/api/billing/branch-accounts") {
        val session = call.session(stub)
        call.respond(stub.locked {
            stub.branchesOf(session.organizationId).filter { it.id in stub.billingAccounts }.map { stub.billingAccountAnswer(it) }
        })
    }

    get("/api/billing/ledger") {
        val session = call.session(stub)
        val query = call.request.queryParameters
        val branchId = query["branchId"].orEmpty()
        val employeeUserId = query["employeeUserId"].orEmpty()
        val operationType = query["operationType"].orEmpty()
        val since = periodDays[query["period"].orEmpty()]?.let { stub.now() - it * 24 * 60 * 60 * 1000 }
        val limit = query["limit"]?.toIntOrNull()?.coerceIn(1, 200) ?: 50
        val offset = query["offset"]?.toIntOrNull()?.coerceAtLeast(0) ?: 0
        val answer = stub.locked {
            val orgEntries = stub.ledger.filter { it.organizationId == session.organizationId }
            // Balance after an entry: the branch's balance now, less what later entries of that branch moved.
            val after = HashMap<String, Long>()
            orgEntries.groupBy { it.branchId }.forEach { (id, entries) ->
                var balance = stub.branches[id]?.balanceTenge ?: 0
                entries.asReversed().forEach { after[it.id] = balance; balance -= it.amountTenge }
            }
            val matching = orgEntries.filter {
                (branchId.isBlank() || it.branchId == branchId) &&
                    (employeeUserId.isBlank() || it.userId == employeeUserId) &&
                    (operationType.isBlank() || it.operationType == operationType) &&
                    (since == null || it.createdAt >= since)
            }.asReversed()
            val page = matching.drop(offset).take(limit)
            LedgerPageAnswer(
                organizationId = session.organizationId, branchId = branchId,
                totalTopUpTenge = matching.filter { it.amountTenge > 0 }.sumOf { it.amountTenge },
                totalChargedTenge = -matching.filter { it.amountTenge < 0 }.sumOf { it.amountTenge },
                entries = page.map {
                    val balanceAfter = after.getValue(it.id)
                    val branch = stub.branches[it.branchId]
                    LedgerPageEntryAnswer(
                        it.id, "acc-${it.branchId}", it.organizationId, it.branchId, branch?.name.orEmpty(), it.userId,
                        stub.users[it.userId]?.fullName.orEmpty(), it.operationType, it.amountTenge, balanceAfter - it.amountTenge,
                        balanceAfter, if (it.operationType == "DAILY_CHARGE") -it.amountTenge else branch?.let(stub::dailyRate) ?: 0,
                        it.chargeDate, it.invoiceNumber, it.comment, it.createdAt,
                    )
                },
                limit = limit, offset = offset,
                nextOffset = (offset + page.size).takeIf { it < matching.size }, hasMore = offset + page.size < matching.size,
            )
        }
        call.respond(answer)
    }
}
