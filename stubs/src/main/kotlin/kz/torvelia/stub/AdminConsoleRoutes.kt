// Stand-in for the program's backend (the real server can't be had): the rest of the platform admin console.
/*
 * All paths need X-Admin-Token and are computed from the stand-in's state:
 * PUT  /api/admin/organizations/{id}/status {status, reason}       (BLOCKED ends the organization's sessions)
 * GET  /api/admin/billing/diagnostics?organizationId=              (per-branch accounts, employees' charge state today)
 * GET  /api/admin/billing/ledger?organizationId=&limit=            (top-ups and daily charges, newest first)
 * POST /api/admin/billing/accounts/backfill                        (billing accounts for branches without one)
 * PUT  /api/admin/billing/policy {dailyRateTenge}                  (platform default daily rate)
 * PUT  /api/admin/organizations/{id}/billing/daily-rate {dailyRateTenge}
 * POST /api/admin/billing/charges {organizationId?, branchId, userId, chargeDate?, idempotencyKey, paymentReference, dryRun}
 * POST /api/admin/users/{userId}/password-reset {temporaryPassword, reason}
 * POST /api/admin/organizations/{id}/users/{userId}/totp-recovery  and  …/totp-recovery/confirm (RFC 6238 code check)
 * GET  /api/admin/alerts, PUT /api/admin/alerts/rules/{code}       (rules evaluated on the current state)
 * GET  /api/admin/jobs, POST /api/admin/jobs/{companyId}/{jobId}/retry
 * GET  /api/admin/audit-log?organizationId=&action=&result=&query=&limit=&offset=
 */
package kz.torvelia.stub

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import java.nio.ByteBuffer
import java.security.SecureRandom
import java.time.LocalDate
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlinx.serialization.Serializable

@Serializable
class StatusChangeBody(val status: String, val reason: String = "")

@Serializable
class DailyRateBody(val dailyRateTenge: Long)

@Serializable
class ChargeBody(
    val organizationId: String = "",
    val branchId: String,
    val userId: String,
    val chargeDate: String = "",
    val idempotencyKey: String = "",
    val paymentReference: String? = null,
    val dryRun: Boolean = false,
)

@Serializable
class PasswordResetBody(val temporaryPassword: String, val reason: String = "")

@Serializable
class TotpBeginBody(
    val developerCode: String = "",
    val verifiedIdentity: String = "",
    val securityExemptionSummary: String = "",
    val offlineIdentityConfirmed: Boolean = false,
)

@Serializable
class TotpConfirmBody(val recoveryToken: String, val temporaryPassword: String, val newTotpCode: String, val confirmed: Boolean)

@Serializable
class AlertRuleBody(val enabled: Boolean, val threshold: Int, val windowMinutes: Int, val cooldownMinutes: Int, val channel: String)

@Serializable
class MessageAnswer(val message: String)

@Serializable
class EmployeeDiagnosticAnswer(val userId: String, val fullName: String, val billingDate: String, val status: String, val reasonCode: String, val reason: String)

@Serializable
class BranchDiagnosticAnswer(
    val account: BranchBillingAccountAnswer,
    val status: String,
    val filterMode: String,
    val visibleEmployees: Int,
    val readyEmployees: Int,
    val todayChargedEmployees: Int,
    val reasons: List<String>,
    val employees: List<EmployeeDiagnosticAnswer>,
)

@Serializable
class DiagnosticsSummaryAnswer(val readyCount: Int, val chargedCount: Int, val attentionCount: Int, val selectedEmployees: Int, val todayCharged: Int)

@Serializable
class PolicyAnswer(val enabled: Boolean, val dailyRateTenge: Long)

@Serializable
class RuntimeAnswer(val enabled: Boolean, val organizationAllowlist: List<String>, val branchAllowlist: List<String>)

@Serializable
class DiagnosticsAnswer(
    val organizationId: String,
    val summary: DiagnosticsSummaryAnswer,
    val branches: List<BranchDiagnosticAnswer>,
    val policy: PolicyAnswer,
    val unassignedEmployees: List<EmployeeDiagnosticAnswer>,
    val runtime: RuntimeAnswer,
)

@Serializable
class LedgerEmployeeAnswer(val fullName: String)

@Serializable
class LedgerChargeAnswer(
    val chargeDate: String, val createdAt: Long, val branchAccount: BranchBillingAccountAnswer,
    val amountTenge: Long, val dryRun: Boolean, val status: String,
)

@Serializable
class LedgerEntryAnswer(
    val id: String, val branchId: String, val branchName: String?, val employeeName: String?, val operationType: String,
    val amountTenge: Long, val createdAt: Long, val employee: LedgerEmployeeAnswer?, val charge: LedgerChargeAnswer,
    val comment: String, val invoiceNumber: String,
)

@Serializable
class LedgerSummaryAnswer(val entryCount: Int, val totalAmountTenge: Long)

@Serializable
class LedgerAnswer(val summary: LedgerSummaryAnswer, val totalTopUpTenge: Long, val totalChargedTenge: Long, val entries: List<LedgerEntryAnswer>)

@Serializable
class BackfillAnswer(val createdCount: Int)

@Serializable
class ChargeRunAnswer(val dryRun: Boolean, val reasonCode: String, val reason: String, val amountTenge: Long, val chargeDate: String)

@Serializable
class TotpSetupAnswer(val manualEntryKey: String, val otpAuthUrl: String, val backupCodes: List<String>, val recoveryToken: String)

@Serializable
class AlertRuleAnswer(
    val code: String, val title: String, val enabled: Boolean, val threshold: Int, val windowMinutes: Int,
    val cooldownMinutes: Int, val channel: String, val status: String, val currentValue: Long, val externalMonitorRequired: Boolean,
)

@Serializable
class AlertEventAnswer(
    val id: String, val status: String, val title: String, val message: String, val value: Long,
    val threshold: Int, val firedAt: Long, val resolvedAt: Long?,
)

@Serializable
class AlertCenterAnswer(
    val unreadCount: Int, val emailConfigured: Boolean, val emailRecipientMasked: String, val generatedAt: Long,
    val rules: List<AlertRuleAnswer>, val events: List<AlertEventAnswer>,
)

@Serializable
class JobAnswer(
    val id: String, val companyId: String, val type: String, val title: String, val status: String, val reason: String,
    val organizationId: String, val organizationName: String, val scopeName: String, val actor: String, val updatedAt: Long,
    val checkpoint: String, val attempt: Int, val maxAttempts: Int, val idempotencyKey: String, val deadLetter: Boolean,
    val retryable: Boolean,
)

@Serializable
class JobCenterAnswer(val jobs: List<JobAnswer>, val running: Int, val succeeded: Int, val failed: Int, val deadLetter: Int)

@Serializable
class RetryAnswer(val message: String)

@Serializable
class AuditEntryAnswer(
    val id: String, val action: String, val result: String, val path: String, val actorName: String,
    val organizationId: String, val organizationName: String, val branchId: String, val branchName: String,
    val userId: String, val entityType: String, val entityId: String, val entityLabel: String, val requestId: String,
    val before: Map<String, String>, val after: Map<String, String>, val createdAt: Long,
)

@Serializable
class AuditPageAnswer(val entries: List<AuditEntryAnswer>, val total: Int)

private class AlertRule(
    val code: String, val title: String, var enabled: Boolean, var threshold: Int, var windowMinutes: Int,
    var cooldownMinutes: Int, var channel: String, val measure: (StubBackend, Long) -> Long,
)

private class AlertEvent(val id: String, val rule: AlertRule, val value: Long, val threshold: Int, val firedAt: Long, var resolvedAt: Long? = null)

private class TotpRecovery(val organizationId: String, val userId: String, val secret: ByteArray, val backupCodes: List<String>, val expiresAt: Long)

private const val BASE32 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567"

private fun base32(bytes: ByteArray): String {
    val out = StringBuilder()
    var buffer = 0
    var bits = 0
    for (byte in bytes) {
        buffer = (buffer shl 8) or (byte.toInt() and 0xff)
        bits += 8
        while (bits >= 5) {
            out.append(BASE32[(buffer shr (bits - 5)) and 31])
            bits -= 5
        }
    }
    if (bits > 0) out.append(BASE32[(buffer shl (5 - bits)) and 31])
    return out.toString()
}

/** RFC 6238 code (HMAC-SHA1, 30 s steps, 6 digits) of the secret at a time step. */
internal fun totpCode(secret: ByteArray, step: Long): String {
    val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(secret, "HmacSHA1")) }
    val hash = mac.doFinal(ByteBuffer.allocate(8).putLong(step).array())
    val offset = hash.last().toInt() and 0x0f
    val binary = ((hash[offset].toInt() and 0x7f) shl 24) or ((hash[offset + 1].toInt() and 0xff) shl 16) or
        ((hash[offset + 2].toInt() and 0xff) shl 8) or (hash[offset + 3].toInt() and 0xff)
    return (binary % 1_000_000).toString().padStart(6, '0')
}

fun Route.adminConsoleRoutes(stub: StubBackend) {
    val random = SecureRandom()
    val recoveries = HashMap<String, TotpRecovery>()
    val totpSecrets = HashMap<String, ByteArray>()
    val alertRules = listOf(
        AlertRule("FAILED_SIGN_INS", "Неудачные входы", true, 10, 15, 30, "IN_APP") { s, now ->
            s.loginHistory.count { !it.success && it.createdAt >= now - 15 * 60_000L }.toLong()
        },
        AlertRule("LOW_BRANCH_BALANCE", "Филиалы без средств на сегодня", true, 1, 60, 60, "IN_APP") { s, _ ->
            s.branches.values.count { it.isActive && it.balanceTenge < s.dailyRate(it) }.toLong()
        },
        AlertRule("API_ERRORS", "Ошибки API", true, 50, 15, 30, "IN_APP") { s, _ -> s.errorCount.get() },
    )
    val alertEvents = mutableListOf<AlertEvent>()

    fun alertCenter(): AlertCenterAnswer = stub.locked {
        val now = stub.now()
        val values = alertRules.associateWith { it.measure(stub, now) }
        alertRules.forEach { rule ->
            val value = values.getValue(rule)
            val open = alertEvents.lastOrNull { it.rule === rule && it.resolvedAt == null }
            val lastFired = alertEvents.lastOrNull { it.rule === rule }?.firedAt ?: 0L
            if (open != null && (!rule.enabled || value < rule.threshold)) open.resolvedAt = now
            if (open == null && rule.enabled && value >= rule.threshold && now - lastFired >= rule.cooldownMinutes * 60_000L) {
                alertEvents += AlertEvent(stub.newId("alert"), rule, value, rule.threshold, now)
            }
        }
        AlertCenterAnswer(
            unreadCount = alertEvents.count { it.resolvedAt == null },
            emailConfigured = false,
            emailRecipientMasked = "",
            generatedAt = now,
            rules = alertRules.map { rule ->
                val value = values.getValue(rule)
                AlertRuleAnswer(
                    rule.code, rule.title, rule.enabled, rule.threshold, rule.windowMinutes, rule.cooldownMinutes, rule.channel,
                    when {
                        !rule.enabled -> "DISABLED"
                        value >= rule.threshold -> "FIRING"
                        else -> "OK"
                    },
                    value, false,
                )
            },
            events = alertEvents.sortedByDescending { it.firedAt }.map {
                AlertEventAnswer(
                    it.id, if (it.resolvedAt == null) "FIRING" else "RESOLVED", it.rule.title,
                    "${it.rule.code}: ${it.value} ≥ ${it.threshold}", it.value, it.threshold, it.firedAt, it.resolvedAt,
                )
            },
        )
    }

    fun jobAnswer(job: StubAdminJob) = JobAnswer(
        job.id, job.organizationId, job.type, job.title, job.status, job.reason, job.organizationId,
        stub.organizations[job.organizationId]?.name.orEmpty(), job.scopeName, job.actor, job.updatedAt, job.checkpoint,
        job.attempt, job.maxAttempts, job.idempotencyKey, job.deadLetter, job.deadLetter || job.status == "FAILED",
    )

    fun diagnosticsOf(organizationId: String): DiagnosticsAnswer = stub.locked {
        stub.organizations[organizationId] ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "organization not found")
        val users = stub.usersOf(organizationId).filter { it.isActive }
        val branchList = stub.branchesOf(organizationId).map { branch ->
            val date = stub.localDate(branch.timeZoneId)
            val rate = stub.dailyRate(branch)
            val employees = users.filter { branch.id in stub.userBranchIds(it) }.map { user ->
                val (status, code, reason) = when {
                    stub.dailyCharges.containsKey("${branch.id}|${user.id}|$date") -> Triple("CHARGED", "ALREADY_CHARGED", "charged today")
                    branch.id !in stub.billingAccounts -> Triple("ATTENTION", "BILLING_ACCOUNT_MISSING", "branch has no billing account")
                    branch.balanceTenge < rate -> Triple("ATTENTION", "BRANCH_BILLING_BALANCE_INSUFFICIENT", "balance ${branch.balanceTenge} < rate $rate")
                    else -> Triple("READY", "READY", "can be charged $rate")
                }
                EmployeeDiagnosticAnswer(user.id, user.fullName, date.toString(), status, code, reason)
            }
            val reasons = buildList {
                if (branch.id !in stub.billingAccounts) add("billing account is missing")
                if (branch.balanceTenge < rate) add("balance ${branch.balanceTenge} ₸ is below the daily rate $rate ₸")
            }
            BranchDiagnosticAnswer(
                account = stub.billingAccountAnswer(branch),
                status = if (reasons.isEmpty()) "OK" else "ATTENTION",
                filterMode = "ALL",
                visibleEmployees = employees.size,
                readyEmployees = employees.count { it.status == "READY" },
                todayChargedEmployees = employees.count { it.status == "CHARGED" },
                reasons = reasons,
                employees = employees,
            )
        }
        val branchIds = stub.branchesOf(organizationId).map { it.id }.toSet()
        val unassigned = users.filter { it.branchIds.isNotEmpty() && it.branchIds.none { id -> id in branchIds } }.map {
            EmployeeDiagnosticAnswer(it.id, it.fullName, "", "UNASSIGNED", "NO_BRANCH", "not assigned to a branch")
        }
        DiagnosticsAnswer(
            organizationId = organizationId,
            summary = DiagnosticsSummaryAnswer(
                readyCount = branchList.sumOf { it.readyEmployees },
                chargedCount = branchList.sumOf { it.todayChargedEmployees },
                attentionCount = branchList.count { it.status == "ATTENTION" },
                selectedEmployees = branchList.sumOf { it.visibleEmployees },
                todayCharged = branchList.sumOf { it.todayChargedEmployees },
            ),
            branches = branchList,
            policy = PolicyAnswer(true, stub.defaultDailyRateTenge),
            unassignedEmployees = unassigned,
            runtime = RuntimeAnswer(true, emptyList(), emptyList()),
        )
    }

    put("/api/admin/organizations/{organizationId}/status") {
        call.requireAdmin(stub)
        val body = call.receive<StatusChangeBody>()
        if (body.status !in setOf("ACTIVE", "BLOCKED")) stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "unknown organization status")
        val organizationId = call.parameters["organizationId"].orEmpty()
        val answer = stub.locked {
            val org = stub.organizations[organizationId] ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "organization not found")
            val before = org.status
            org.status = body.status
            org.statusReason = body.reason
            if (body.status != "ACTIVE") {
                stub.sessions.values.filter { it.organizationId == organizationId }.forEach {
                    stub.sessions.remove(it.token)
                    stub.realtime.closeSession(it.token)
                }
            }
            stub.audit(
                "ORGANIZATION_STATUS_CHANGED", "SUCCESS", call.request.local.uri, "platform admin", organizationId,
                entityType = "ORGANIZATION", entityId = organizationId, entityLabel = org.name,
                before = mapOf("status" to before), after = mapOf("status" to org.status, "reason" to body.reason),
            )
            stub.organizationAnswer(org)
        }
        call.respond(answer)
    }

    get("/api/admin/billing/diagnostics") {
        call.requireAdmin(stub)
        call.respond(diagnosticsOf(call.request.queryParameters["organizationId"].orEmpty()))
    }

    get("/api/admin/billing/ledger") {
        call.requireAdmin(stub)
        val organizationId = call.request.queryParameters["organizationId"].orEmpty()
        val limit = call.request.queryParameters["limit"]?.toIntOrNull()?.coerceIn(1, 500) ?: 100
        val answer = stub.locked {
            val entries = stub.ledger.filter { organizationId.isBlank() || it.organizationId == organizationId }
            LedgerAnswer(
                summary = LedgerSummaryAnswer(entries.size, entries.sumOf { it.amountTenge }),
                totalTopUpTenge = entries.filter { it.amountTenge > 0 }.sumOf { it.amountTenge },
                totalChargedTenge = -entries.filter { it.amountTenge < 0 }.sumOf { it.amountTenge },
                entries = entries.sortedByDescending { it.createdAt }.take(limit).map { entry ->
                    val branch = stub.branches[entry.branchId]
                    val user = stub.users[entry.userId]
                    LedgerEntryAnswer(
                        id = entry.id, branchId = entry.branchId, branchName = branch?.name, employeeName = user?.fullName,
                        operationType = entry.operationType, amountTenge = entry.amountTenge, createdAt = entry.createdAt,
                        employee = user?.let { LedgerEmployeeAnswer(it.fullName) },
                        charge = LedgerChargeAnswer(
                            chargeDate = entry.chargeDate, createdAt = entry.createdAt,
                            branchAccount = branch?.let { stub.billingAccountAnswer(it) }
                                ?: BranchBillingAccountAnswer("", entry.organizationId, entry.branchId, "", "KZT", 0, 0, 0, "", false, 0),
                            amountTenge = kotlin.math.abs(entry.amountTenge), dryRun = false,
                            status = if (entry.operationType == "TOP_UP") "TOPPED_UP" else "CHARGED",
                        ),
                        comment = entry.comment, invoiceNumber = entry.invoiceNumber,
                    )
                },
            )
        }
        call.respond(answer)
    }

    post("/api/admin/billing/accounts/backfill") {
        call.requireAdmin(stub)
        val created = stub.locked {
            val missing = stub.branches.keys.filter { it !in stub.billingAccounts }
            stub.billingAccounts += missing
            if (missing.isNotEmpty()) {
                stub.audit("BILLING_ACCOUNTS_BACKFILLED", "SUCCESS", call.request.local.uri, "platform admin", after = mapOf("created" to missing.size.toString()))
            }
            missing.size
        }
        call.respond(BackfillAnswer(created))
    }

    put("/api/admin/billing/policy") {
        call.requireAdmin(stub)
        val body = call.receive<DailyRateBody>()
        if (body.dailyRateTenge < 0) stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "dailyRateTenge must not be negative")
        val answer = stub.locked {
            val before = stub.defaultDailyRateTenge
            stub.defaultDailyRateTenge = body.dailyRateTenge
            stub.audit(
                "BILLING_POLICY_UPDATED", "SUCCESS", call.request.local.uri, "platform admin",
                before = mapOf("dailyRateTenge" to before.toString()), after = mapOf("dailyRateTenge" to body.dailyRateTenge.toString()),
            )
            PolicyAnswer(true, stub.defaultDailyRateTenge)
        }
        call.respond(answer)
    }

    put("/api/admin/organizations/{organizationId}/billing/daily-rate") {
        call.requireAdmin(stub)
        val body = call.receive<DailyRateBody>()
        if (body.dailyRateTenge < 0) stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "dailyRateTenge must not be negative")
        val organizationId = call.parameters["organizationId"].orEmpty()
        val answer = stub.locked {
            val org = stub.organizations[organizationId] ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "organization not found")
            val updated = stub.branchesOf(organizationId).filter { it.id in stub.billingAccounts }
            updated.forEach { it.dailyRateTenge = body.dailyRateTenge; it.updatedAt = stub.now() }
            stub.audit(
                "ORGANIZATION_DAILY_RATE_UPDATED", "SUCCESS", call.request.local.uri, "platform admin", organizationId,
                entityType = "ORGANIZATION", entityId = organizationId, entityLabel = org.name,
                after = mapOf("dailyRateTenge" to body.dailyRateTenge.toString(), "branches" to updated.size.toString()),
            )
            updated.map { stub.billingAccountAnswer(it) }
        }
        call.respond(answer)
    }

    post("/api/admin/billing/charges") {
        call.requireAdmin(stub)
        val body = call.receive<ChargeBody>()
        val (branch, user) = stub.locked {
            val branch = stub.branches[body.branchId]?.takeIf { body.organizationId.isBlank() || it.organizationId == body.organizationId }
                ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "branch not found")
            val user = stub.users[body.userId]?.takeIf { it.organizationId == branch.organizationId && branch.id in stub.userBranchIds(it) }
                ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "employee not found in this branch")
            branch to user
        }
        val date = body.chargeDate.ifBlank { null }?.let {
            runCatching { LocalDate.parse(it) }.getOrNull() ?: stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "chargeDate must be yyyy-MM-dd")
        } ?: stub.localDate(branch.timeZoneId)
        val outcome = stub.chargeDailyAccess(branch, user.id, body.dryRun, date)
        val reason = when (outcome.status) {
            "CHARGED" -> "charged ${outcome.amountTenge} ₸ for ${outcome.chargeDate}"
            "READY" -> "${outcome.amountTenge} ₸ can be charged for ${outcome.chargeDate}"
            "ALREADY_CHARGED" -> "already charged for ${outcome.chargeDate}"
            else -> "branch billing balance is insufficient: ${branch.balanceTenge} ₸ < ${outcome.dailyRateTenge} ₸"
        }
        if (!body.dryRun) {
            stub.audit(
                "BRANCH_DAILY_ACCESS_CHARGE", if (outcome.status == "CHARGED") "SUCCESS" else "FAILED", call.request.local.uri,
                "platform admin", branch.organizationId, branch.id, user.id, "BRANCH_BILLING_ACCOUNT", branch.id, branch.name,
                after = mapOf("status" to outcome.status, "amountTenge" to outcome.amountTenge.toString()),
                requestId = body.idempotencyKey,
            )
            if (outcome.status == "CHARGED") stub.publishChange(branch.organizationId, "BRANCH_BILLING", branch.id)
        }
        call.respond(ChargeRunAnswer(body.dryRun, outcome.status, reason, outcome.amountTenge, outcome.chargeDate))
    }

    post("/api/admin/users/{userId}/password-reset") {
        call.requireAdmin(stub)
        val body = call.receive<PasswordResetBody>()
        if (body.temporaryPassword.isBlank()) stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "temporary password is required")
        val message = stub.locked {
            val user = stub.users[call.parameters["userId"]] ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "user not found")
            user.password = body.temporaryPassword
            stub.failedLogins.remove(normalizePhone(user.phone))
            val ended = stub.sessions.values.filter { it.userId == user.id }
            ended.forEach { stub.sessions.remove(it.token); stub.realtime.closeSession(it.token) }
            stub.audit(
                "USER_PASSWORD_RESET", "SUCCESS", call.request.local.uri, "platform admin", user.organizationId,
                userId = user.id, entityType = "USER", entityId = user.id, entityLabel = user.fullName,
                after = mapOf("reason" to body.reason, "sessionsEnded" to ended.size.toString()),
            )
            "Password of ${user.fullName} was reset; ${ended.size} sessions ended"
        }
        call.respond(MessageAnswer(message))
    }

    post("/api/admin/organizations/{organizationId}/users/{userId}/totp-recovery") {
        call.requireAdmin(stub)
        val body = call.receive<TotpBeginBody>()
        if (body.developerCode.isBlank() || body.verifiedIdentity.isBlank() || !body.offlineIdentityConfirmed) {
            stub.audit("TOTP_RECOVERY_BEGIN", "BLOCKED", call.request.local.uri, "platform admin", call.parameters["organizationId"].orEmpty())
            stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "developer code and a confirmed identity are required")
        }
        val answer = stub.locked {
            val user = stub.users[call.parameters["userId"]]?.takeIf { it.organizationId == call.parameters["organizationId"] }
                ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "user not found")
            val secret = ByteArray(20).also { random.nextBytes(it) }
            val codes = List(8) { (random.nextInt(90_000_000) + 10_000_000).toString() }
            val token = stub.newToken()
            recoveries[token] = TotpRecovery(user.organizationId, user.id, secret, codes, stub.now() + 15 * 60_000L)
            stub.audit(
                "TOTP_RECOVERY_BEGIN", "SUCCESS", call.request.local.uri, "platform admin", user.organizationId,
                userId = user.id, entityType = "USER", entityId = user.id, entityLabel = user.fullName,
                after = mapOf("verifiedIdentity" to body.verifiedIdentity),
            )
            val key = base32(secret)
            TotpSetupAnswer(key, "otpauth://totp/Optio:${normalizePhone(user.phone)}?secret=$key&issuer=Optio", codes, token)
        }
        call.respond(answer)
    }

    post("/api/admin/organizations/{organizationId}/users/{userId}/totp-recovery/confirm") {
        call.requireAdmin(stub)
        val body = call.receive<TotpConfirmBody>()
        val message = stub.locked {
            val recovery = recoveries[body.recoveryToken]?.takeIf {
                it.userId == call.parameters["userId"] && it.organizationId == call.parameters["organizationId"] && it.expiresAt >= stub.now()
            } ?: stubError(HttpStatusCode.BadRequest, "TWO_FACTOR_CHALLENGE_EXPIRED", "two-factor challenge not found or expired")
            if (!body.confirmed || body.temporaryPassword.isBlank()) stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "confirmation and temporary password are required")
            val step = stub.now() / 30_000L
            if ((step - 1..step + 1).none { totpCode(recovery.secret, it) == body.newTotpCode.trim() }) {
                stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "invalid two-factor code")
            }
            val user = stub.users.getValue(recovery.userId)
            recoveries.remove(body.recoveryToken)
            totpSecrets[user.id] = recovery.secret
            user.password = body.temporaryPassword
            stub.audit(
                "TOTP_RECOVERY_CONFIRMED", "SUCCESS", call.request.local.uri, "platform admin", user.organizationId,
                userId = user.id, entityType = "USER", entityId = user.id, entityLabel = user.fullName,
            )
            "Two-factor protection of ${user.fullName} was replaced"
        }
        call.respond(MessageAnswer(message))
    }

    get("/api/admin/alerts") {
        call.requireAdmin(stub)
        call.respond(alertCenter())
    }

    put("/api/admin/alerts/rules/{code}") {
        call.requireAdmin(stub)
        val body = call.receive<AlertRuleBody>()
        if (body.threshold < 1 || body.windowMinutes < 1 || body.cooldownMinutes < 0) {
            stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "threshold and window must be positive")
        }
        stub.locked {
            val rule = alertRules.firstOrNull { it.code == call.parameters["code"] } ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "alert rule not found")
            rule.enabled = body.enabled
            rule.threshold = body.threshold
            rule.windowMinutes = body.windowMinutes
            rule.cooldownMinutes = body.cooldownMinutes
            rule.channel = body.channel
            stub.audit("ALERT_RULE_UPDATED", "SUCCESS", call.request.local.uri, "platform admin", entityType = "ALERT_RULE", entityId = rule.code, entityLabel = rule.title)
        }
        call.respond(alertCenter())
    }

    get("/api/admin/jobs") {
        call.requireAdmin(stub)
        val answer = stub.locked {
            val jobs = stub.adminJobs.sortedByDescending { it.updatedAt }
            JobCenterAnswer(
                jobs = jobs.map { jobAnswer(it) },
                running = jobs.count { it.status in setOf("RUNNING", "QUEUED", "RETRYING") },
                succeeded = jobs.count { it.status == "SUCCEEDED" },
                failed = jobs.count { it.status == "FAILED" },
                deadLetter = jobs.count { it.deadLetter },
            )
        }
        call.respond(answer)
    }

    post("/api/admin/jobs/{companyId}/{jobId}/retry") {
        call.requireAdmin(stub)
        val message = stub.locked {
            val job = stub.adminJobs.firstOrNull { it.id == call.parameters["jobId"] && it.organizationId == call.parameters["companyId"] }
                ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "job not found")
            if (!job.deadLetter && job.status != "FAILED") stubError(HttpStatusCode.Conflict, "CONFLICT", "job is not failed")
            if (job.attempt >= job.maxAttempts && !job.deadLetter) stubError(HttpStatusCode.Conflict, "CONFLICT", "no attempts left")
            job.attempt += 1
            job.deadLetter = false
            job.status = "RETRYING"
            job.updatedAt = stub.now()
            stub.audit("JOB_RETRY", "SUCCESS", call.request.local.uri, "platform admin", job.organizationId, entityType = "JOB", entityId = job.id, entityLabel = job.title)
            "Job ${job.title} queued for attempt ${job.attempt}"
        }
        call.respond(RetryAnswer(message))
    }

    get("/api/admin/audit-log") {
        call.requireAdmin(stub)
        val q = call.request.queryParameters
        val organizationId = q["organizationId"].orEmpty()
        val action = q["action"].orEmpty()
        val result = q["result"].orEmpty()
        val query = q["query"].orEmpty().trim().lowercase()
        val limit = q["limit"]?.toIntOrNull()?.coerceIn(1, 500) ?: 50
        val offset = q["offset"]?.toIntOrNull()?.coerceAtLeast(0) ?: 0
        val answer = stub.locked {
            val matching = stub.auditLog.filter { entry ->
                (organizationId.isBlank() || entry.organizationId == organizationId) &&
                    (action.isBlank() || entry.action.equals(action, ignoreCase = true)) &&
                    (result.isBlank() || entry.result.equals(result, ignoreCase = true)) &&
                    (query.isBlank() || listOf(entry.actorName, entry.entityLabel, entry.path, entry.action).any { it.lowercase().contains(query) })
            }.sortedByDescending { it.createdAt }
            AuditPageAnswer(
                entries = matching.drop(offset).take(limit).map { e ->
                    AuditEntryAnswer(
                        e.id, e.action, e.result, e.path, e.actorName, e.organizationId,
                        stub.organizations[e.organizationId]?.name.orEmpty(), e.branchId, stub.branches[e.branchId]?.name.orEmpty(),
                        e.userId, e.entityType, e.entityId, e.entityLabel, e.requestId, e.before, e.after, e.createdAt,
                    )
                },
                total = matching.size,
            )
        }
        call.respond(answer)
    }
}
