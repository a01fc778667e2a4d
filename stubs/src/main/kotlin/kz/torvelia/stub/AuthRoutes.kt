// Stand-in for the program's backend (the real server can't be had): sign-in, sign-out, sign-in history.
/*
 * POST /api/auth/login {phone, password, platform} → LoginAnswer; the checks run in this order:
 * too many failed attempts (429 TOO_MANY_REQUESTS), unknown phone or wrong password (401
 * INVALID_CREDENTIALS), blocked user or organization and the branch's sign-in window (403
 * FORBIDDEN), then the branch's daily access charge (403
 * BRANCH_BILLING_BALANCE_INSUFFICIENT when the balance can't pay it).
 * A field role (sales rep, forwarder) signs in on any platform: the desktop program's own check
 * (canUseDesktopApp) turns it away with its message.
 * POST /api/auth/logout; GET /api/auth/login-history (the signed-in user's attempts, newest first).
 */
package kz.torvelia.stub

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import java.time.Instant
import java.time.ZoneId
import kotlinx.serialization.Serializable

private const val MAX_FAILED_LOGINS = 5
private const val FAILED_LOGIN_WINDOW_MS = 15 * 60 * 1000L
private const val SESSION_LIFETIME_MS = 24 * 60 * 60 * 1000L

@Serializable
class LoginBody(val phone: String = "", val password: String = "", val platform: String = "desktop", val deviceLabel: String = "")

@Serializable
class UserAnswer(
    val id: String,
    val organizationId: String,
    val fullName: String,
    val phone: String,
    val role: String,
    val kind: String,
    val permissions: List<String>,
    val branchId: String,
    val branchName: String,
    val branchIds: List<String>,
    val isActive: Boolean,
)

@Serializable
class OrganizationAnswer(
    val id: String,
    val name: String,
    val module: String,
    val inn: String,
    val businessType: String,
    val status: String,
    val branchCount: Int,
    val employeeCount: Int,
    val branchBillingBalanceTenge: Long,
    val createdAt: Long,
)

@Serializable
class SessionAnswer(val id: String, val platform: String, val deviceLabel: String, val expiresAt: Long, val readOnly: Boolean)

@Serializable
class LoginAnswer(
    val token: String,
    val userId: String,
    val organizationId: String,
    val module: String,
    val balanceTenge: Long,
    val balanceVisible: Boolean,
    val user: UserAnswer,
    val organization: OrganizationAnswer,
    val session: SessionAnswer,
)

@Serializable
class LoginHistoryAnswer(
    val id: String,
    val createdAt: Long,
    val module: String,
    val branchId: String,
    val platform: String,
    val chargedTenge: Long,
    val success: Boolean,
    val reason: String,
)

@Serializable
class StatusAnswer(val status: String = "ok")

fun normalizePhone(phone: String): String {
    val digits = phone.filter { it.isDigit() }
    return if (digits.length == 11 && digits.startsWith("8")) "7" + digits.drop(1) else digits
}

fun StubBackend.userAnswer(user: StubUser, branchId: String = user.lastBranchId): UserAnswer = UserAnswer(
    id = user.id, organizationId = user.organizationId, fullName = user.fullName, phone = user.phone,
    role = user.role, kind = user.kind, permissions = user.permissions, branchId = branchId,
    branchName = branches[branchId]?.name.orEmpty(), branchIds = user.branchIds, isActive = user.isActive,
)

fun StubBackend.organizationAnswer(org: StubOrganization): OrganizationAnswer {
    val orgBranches = branchesOf(org.id)
    return OrganizationAnswer(
        id = org.id, name = org.name, module = org.module, inn = org.binOrIin, businessType = org.businessType,
        status = org.status, branchCount = orgBranches.size, employeeCount = usersOf(org.id).size,
        branchBillingBalanceTenge = orgBranches.sumOf { it.balanceTenge }, createdAt = org.createdAt,
    )
}

/** Branches a user may work in: their own list, or every branch of the organization when it is empty. */
fun StubBackend.userBranchIds(user: StubUser): List<String> =
    user.branchIds.ifEmpty { branchesOf(user.organizationId).map { it.id } }

/**
 * Whether the branch's sign-in window (days 1 = Monday … 7) admits sign-in now. Like the client's
 * canLoginNow check the window is kept in whole hours of the branch's clock: 09:00–18:00 admits
 * the hours 9 … 17.
 */
fun StubBackend.insideLoginWindow(branch: StubBranch, at: Long = now()): Boolean {
    if (!branch.loginPolicyEnabled) return true
    val time = Instant.ofEpochMilli(at).atZone(runCatching { ZoneId.of(branch.timeZoneId) }.getOrDefault(ZoneId.of("Asia/Almaty")))
    if (time.dayOfWeek.value !in branch.loginAllowedDays) return false
    val start = branch.loginWindowStartMinute ?: 0
    val end = branch.loginWindowEndMinute ?: (24 * 60)
    return time.hour in start / 60..(end - 1) / 60
}

/** Charges the user's daily access in the branch, refusing with 403 BRANCH_BILLING_BALANCE_INSUFFICIENT. */
fun StubBackend.requireBranchAccess(user: StubUser, branch: StubBranch): ChargeOutcome {
    if (!branch.isActive) stubError(HttpStatusCode.Forbidden, "FORBIDDEN", "branch is not active: access denied")
    if (!insideLoginWindow(branch)) {
        stubError(HttpStatusCode.Forbidden, "FORBIDDEN", "sign-in is not allowed at this time for this branch")
    }
    val outcome = chargeDailyAccess(branch, user.id)
    if (outcome.refused) {
        stubError(HttpStatusCode.Forbidden, "BRANCH_BILLING_BALANCE_INSUFFICIENT", "branch billing balance is insufficient")
    }
    return outcome
}

fun Route.authRoutes(stub: StubBackend) {
    post("/api/auth/login") {
        val body = call.receive<LoginBody>()
        val phone = normalizePhone(body.phone)
        val now = stub.now()
        val recentFailures = stub.locked {
            val list = stub.failedLogins.getOrPut(phone) { mutableListOf() }
            list.removeAll { it < now - FAILED_LOGIN_WINDOW_MS }
            list.size
        }
        if (recentFailures >= MAX_FAILED_LOGINS) {
            stubError(HttpStatusCode.TooManyRequests, "TOO_MANY_REQUESTS", "too many sign-in attempts, try again later")
        }
        val user = stub.locked { stub.users.values.firstOrNull { normalizePhone(it.phone) == phone } }
        val org = user?.let { stub.organizations[it.organizationId] }
        val branchId = user?.let { u -> stub.userBranchIds(u).let { ids -> u.lastBranchId.takeIf { it in ids } ?: ids.firstOrNull() } }.orEmpty()

        fun record(success: Boolean, reason: String, charged: Long) {
            if (user == null) return
            stub.locked {
                stub.loginHistory += StubLoginEntry(
                    stub.newId("login"), user.id, user.organizationId, branchId, org?.module.orEmpty(),
                    body.platform, success, reason, charged, stub.now(),
                )
            }
        }

        if (user == null || org == null || user.password != body.password) {
            stub.locked { stub.failedLogins.getOrPut(phone) { mutableListOf() } += now }
            record(false, "Неверный номер телефона или пароль", 0)
            stubError(HttpStatusCode.Unauthorized, "INVALID_CREDENTIALS", "invalid phone or password")
        }
        val refusal = when {
            !user.isActive -> "user account is blocked: access denied"
            user.blockedUntil > now -> "user account is temporarily blocked: access denied"
            org.status != "ACTIVE" -> "organization is blocked: access denied"
            else -> null
        }
        if (refusal != null) {
            record(false, refusal, 0)
            stubError(HttpStatusCode.Forbidden, "FORBIDDEN", refusal)
        }
        val branch = stub.branches[branchId]
            ?: stubError(HttpStatusCode.Forbidden, "FORBIDDEN", "no branch is assigned: access denied")
        val outcome = try {
            stub.requireBranchAccess(user, branch)
        } catch (error: StubError) {
            record(false, error.message, 0)
            throw error
        }
        val session = StubSession(
            token = stub.newToken(), userId = user.id, organizationId = org.id, activeBranchId = branch.id,
            platform = body.platform, deviceLabel = body.deviceLabel.ifBlank { body.platform },
            createdAt = now, expiresAt = now + SESSION_LIFETIME_MS,
        )
        val answer = stub.locked {
            stub.failedLogins.remove(phone)
            stub.sessions[session.token] = session
            user.lastLoginAt = now
            user.lastBranchId = branch.id
            LoginAnswer(
                token = session.token, userId = user.id, organizationId = org.id, module = org.module,
                balanceTenge = branch.balanceTenge, balanceVisible = user.kind in managingKinds,
                user = stub.userAnswer(user, branch.id), organization = stub.organizationAnswer(org),
                session = SessionAnswer(stub.newId("ses"), session.platform, session.deviceLabel, session.expiresAt, session.readOnly),
            )
        }
        record(true, "", outcome.amountTenge)
        call.respond(answer)
    }

    post("/api/auth/logout") {
        val session = call.session(stub)
        stub.sessions.remove(session.token)
        stub.realtime.closeSession(session.token)
        call.respond(StatusAnswer())
    }

    get("/api/auth/login-history") {
        val session = call.session(stub)
        val entries = stub.locked {
            stub.loginHistory.filter { it.userId == session.userId }.sortedByDescending { it.createdAt }.take(100).map {
                LoginHistoryAnswer(it.id, it.createdAt, it.module, it.branchId, it.platform, it.chargedTenge, it.success, it.reason)
            }
        }
        call.respond(entries)
    }
}
