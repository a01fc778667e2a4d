// Stand-in for the program's backend (the real server can't be had): platform admin console endpoints.
/*
 * GET /health, GET /ready (open); everything else needs header X-Admin-Token:
 * GET /api/metrics, GET /api/admin/organizations,
 * POST /api/admin/organizations/{organizationId}/branches/{branchId}/top-up {amountTenge, comment, invoiceNumber}
 * — the only way a branch balance grows.
 */
package kz.torvelia.stub

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import kotlinx.serialization.Serializable

@Serializable
class HealthAnswer(val status: String, val service: String, val uptimeSeconds: Long, val serverTime: Long)

@Serializable
class ReadinessCheckAnswer(val name: String, val status: String, val message: String)

@Serializable
class ReadinessAnswer(val status: String, val checks: List<ReadinessCheckAnswer>)

@Serializable
class TaskStatusAnswer(
    val name: String, val status: String, val queued: Int, val running: Int, val failed: Int,
    val succeeded: Int, val lastActivityAt: Long?, val message: String,
)

@Serializable
class ObservabilityAnswer(
    val generatedAt: Long,
    val uptimeSeconds: Long,
    val requestCount: Long,
    val errorCount: Long,
    val activeSessions: Int,
    val realtimeConnections: Int,
    val latencyP50Ms: Long,
    val latencyP95Ms: Long,
    val latencyMaxMs: Long,
    val tasks: List<TaskStatusAnswer>,
)

@Serializable
class TopUpBody(val amountTenge: Long, val comment: String = "", val invoiceNumber: String = "")

@Serializable
class BranchBillingAccountAnswer(
    val id: String,
    val organizationId: String,
    val branchId: String,
    val branchName: String,
    val currency: String = "KZT",
    val balanceTenge: Long,
    val availableBalanceTenge: Long,
    val dailyRateTenge: Long,
    val timeZoneId: String,
    val isActive: Boolean,
    val updatedAt: Long,
)

fun StubBackend.billingAccountAnswer(branch: StubBranch) = BranchBillingAccountAnswer(
    id = "acc-${branch.id}", organizationId = branch.organizationId, branchId = branch.id, branchName = branch.name,
    balanceTenge = branch.balanceTenge, availableBalanceTenge = branch.balanceTenge, dailyRateTenge = dailyRate(branch),
    timeZoneId = branch.timeZoneId, isActive = branch.isActive, updatedAt = branch.updatedAt,
)

fun Route.adminRoutes(stub: StubBackend) {
    get("/health") {
        call.respond(HealthAnswer("OK", "optio-backend-stand-in", (stub.now() - stub.startedAt) / 1000, stub.now()))
    }

    get("/ready") {
        val checks = stub.locked {
            listOf(
                ReadinessCheckAnswer("database", "OK", "in-memory state: ${stub.organizations.size} organizations, ${stub.users.size} users"),
                ReadinessCheckAnswer("sessions", "OK", "${stub.sessions.size} active sessions"),
            )
        }
        call.respond(ReadinessAnswer(if (checks.all { it.status == "OK" }) "READY" else "NOT_READY", checks))
    }

    get("/api/metrics") {
        call.requireAdmin(stub)
        val answer = stub.locked {
            val charges = stub.ledger.filter { it.operationType == "DAILY_CHARGE" }
            ObservabilityAnswer(
                generatedAt = stub.now(),
                uptimeSeconds = (stub.now() - stub.startedAt) / 1000,
                requestCount = stub.requestCount.get(),
                errorCount = stub.errorCount.get(),
                activeSessions = stub.sessions.size,
                realtimeConnections = stub.realtime.connectionCount(),
                latencyP50Ms = stub.latencyPercentile(50),
                latencyP95Ms = stub.latencyPercentile(95),
                latencyMaxMs = stub.latencyPercentile(100),
                tasks = listOf(
                    TaskStatusAnswer(
                        "branch-daily-access-billing", "IDLE", 0, 0, 0, charges.size,
                        charges.maxOfOrNull { it.createdAt }, "${charges.size} daily charges",
                    ),
                ),
            )
        }
        call.respond(answer)
    }

    get("/api/admin/organizations") {
        call.requireAdmin(stub)
        call.respond(stub.locked { stub.organizations.values.map { stub.organizationAnswer(it) } })
    }

    post("/api/admin/organizations/{organizationId}/branches/{branchId}/top-up") {
        call.requireAdmin(stub)
        val body = call.receive<TopUpBody>()
        val organizationId = call.parameters["organizationId"].orEmpty()
        val branchId = call.parameters["branchId"].orEmpty()
        if (body.amountTenge <= 0) stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "amountTenge must be positive")
        val answer = stub.locked {
            val branch = stub.branches[branchId]?.takeIf { it.organizationId == organizationId }
                ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "branch not found")
            val org = stub.organizations.getValue(organizationId)
            if (org.status != "ACTIVE") stubError(HttpStatusCode.Conflict, "CONFLICT", "organization is not active")
            val before = branch.balanceTenge
            stub.billingAccounts += branchId
            branch.balanceTenge += body.amountTenge
            branch.updatedAt = stub.now()
            stub.ledger += StubLedgerEntry(
                stub.newId("led"), organizationId, branchId, "", "TOP_UP", body.amountTenge,
                stub.localDate(branch.timeZoneId).toString(), body.comment, body.invoiceNumber, stub.now(),
            )
            stub.audit(
                "BRANCH_BALANCE_TOP_UP", "SUCCESS", call.request.local.uri, "platform admin", organizationId, branchId,
                entityType = "BRANCH_BILLING_ACCOUNT", entityId = branchId, entityLabel = branch.name,
                before = mapOf("balanceTenge" to before.toString()), after = mapOf("balanceTenge" to branch.balanceTenge.toString()),
            )
            stub.billingAccountAnswer(branch)
        }
        stub.publishChange(organizationId, "BRANCH_BILLING", branchId)
        call.respond(answer)
    }
}
