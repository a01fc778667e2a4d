// Stand-in for the program's backend (the real server can't be had): employees, their access, sessions and devices.
/*
 * GET /api/employees; POST /api/employees (register: the new user goes into the core's user list,
 * so it can sign in); PUT /api/employees/{id}/profile; POST /api/employees/{id}/password (a new
 * password, where the caller may manage that employee, as the answer's passwordResetAllowed says;
 * their sessions end); PUT /api/employees/{id}/access (role, permissions, branches, warehouses,
 * outlets, statuses, scoped roles; switching a user off ends their sessions); GET
 * /api/security/sessions (the organization's sessions, mobile devices and sign-in history); POST
 * /api/security/sessions/revoke (one session by token hash, or a user's sessions of one platform);
 * POST /api/security/mobile-devices/revoke. A revoked token answers 401 SESSION_EXPIRED. Writes
 * need an owner, director or admin, or the employees.manage permission.
 */
package kz.torvelia.stub

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import java.security.MessageDigest
import kotlinx.serialization.Serializable

@Serializable
class RegisterEmployeeBody(
    val fullName: String = "",
    val phone: String = "",
    val email: String = "",
    val password: String = "",
    val role: String = "",
    val position: String = "",
    val permissions: List<String> = emptyList(),
    val isActive: Boolean = true,
    val branchId: String = "",
    val branchIds: List<String> = emptyList(),
    val employeeProfileStatus: String = "ACTIVE",
    val userAccountStatus: String = "ACTIVE",
    val scopedRoles: List<StubScopedRole> = emptyList(),
)

@Serializable
class ResetPasswordBody(val password: String = "")

@Serializable
class EmployeeProfileBody(val fullName: String = "", val phone: String = "", val email: String = "")

@Serializable
class EmployeeAccessBody(
    val role: String,
    val position: String = "",
    val permissions: List<String> = emptyList(),
    val isActive: Boolean = true,
    val branchId: String = "",
    val branchIds: List<String>? = null,
    val warehouseIds: List<String>? = null,
    val assignedOutletIds: List<String>? = null,
    val employeeProfileStatus: String? = null,
    val userAccountStatus: String? = null,
    val scopedRoles: List<StubScopedRole>? = null,
)

@Serializable
class RevokeSessionBody(
    val tokenHash: String = "", val userId: String = "", val scope: String = "SESSION",
    val platform: String = "", val reason: String = "", val idempotencyKey: String = "",
)

@Serializable
class RevokeDeviceBody(val userId: String, val deviceFingerprintHash: String, val reason: String, val idempotencyKey: String = "")

@Serializable
class SecuritySessionAnswer(
    val tokenHash: String, val userId: String, val userName: String, val createdAt: Long, val expiresAt: Long,
    val platform: String, val deviceLabel: String, val current: Boolean, val status: String = "ACTIVE",
)

@Serializable
class MobileDeviceAnswer(
    val userId: String, val userName: String, val deviceFingerprintHash: String, val deviceLabel: String,
    val boundAt: Long?, val lastSeenAt: Long?, val revokedAt: Long?, val status: String, val canRevoke: Boolean,
)

@Serializable
class DeviceHistoryAnswer(
    val id: String, val phone: String, val module: String, val success: Boolean, val reason: String,
    val deviceLabel: String, val createdAt: Long,
)

@Serializable
class SecurityOverviewAnswer(
    val activeSessionCount: Int,
    val currentSessionHash: String,
    val activeSessions: List<SecuritySessionAnswer>,
    val mobileDevices: List<MobileDeviceAnswer>,
    val deviceHistory: List<DeviceHistoryAnswer>,
    val generatedAt: Long,
)

/** A mobile device a user signed in from; revokedAt set ends its sessions until it signs in again. */
class StubMobileDevice(val userId: String, val fingerprint: String, val label: String, var boundAt: Long, var lastSeenAt: Long, var revokedAt: Long? = null)

/** The kind of a role title, matched as the client's RoleAccessPolicy matches it. */
fun roleKindOf(role: String): String {
    val text = role.lowercase()
    return when {
        "торгов" in text || "sales rep" in text || text.split(' ', '/', '-').any { it == "тп" || it == "tp" } -> "SALES_REP"
        "экспед" in text || "forwarder" in text || "courier" in text -> "FORWARDER"
        "оператор" in text || "operator" in text -> "OPERATOR"
        "админ" in text || "admin" in text -> "ADMIN"
        "владел" in text || "owner" in text -> "OWNER"
        "директор" in text || "руковод" in text || "director" in text || "manager" in text -> "MANAGER"
        "кладов" in text || "склад" in text || "товаровед" in text -> "WAREHOUSE"
        "кассир" in text || "продав" in text || "cashier" in text -> "CASHIER"
        "бухгалтер" in text || "accountant" in text -> "ACCOUNTANT"
        "супервайзер" in text || "supervisor" in text -> "SUPERVISOR"
        else -> "EMPLOYEE"
    }
}

/** The caller's user, refused with 403 FORBIDDEN unless they may manage employees. */
fun StubBackend.requireEmployeeManager(session: StubSession): StubUser {
    val user = users[session.userId] ?: stubError(HttpStatusCode.Unauthorized, "SESSION_EXPIRED", "session not found or expired")
    if (user.kind !in managingKinds && "employees.manage" !in user.permissions) {
        stubError(HttpStatusCode.Forbidden, "FORBIDDEN", "employees.manage permission is required")
    }
    return user
}

/** Whether [actor] may manage [user]: an employee manager, over anyone but themselves and, unless an owner, an owner. */
fun mayManage(actor: StubUser?, user: StubUser): Boolean =
    actor != null && (actor.kind in managingKinds || "employees.manage" in actor.permissions) && actor.id != user.id &&
        (user.kind != "OWNER" || actor.kind == "OWNER")

fun tokenHash(token: String): String =
    MessageDigest.getInstance("SHA-256").digest(token.toByteArray()).joinToString("") { "%02x".format(it) }

/** Ends the sessions that match and closes their realtime sockets; returns how many ended. */
fun StubBackend.endSessions(match: (StubSession) -> Boolean): Int {
    val ended = sessions.values.filter(match)
    ended.forEach { sessions.remove(it.token); realtime.closeSession(it.token) }
    return ended.size
}

private fun isMobilePlatform(platform: String) = !platform.equals("desktop", ignoreCase = true)

private fun StubBackend.organizationUser(session: StubSession, userId: String): StubUser =
    users[userId]?.takeIf { it.organizationId == session.organizationId }
        ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "employee not found")

private fun validPhone(phone: String): String {
    val digits = normalizePhone(phone)
    if (digits.length != 11 || !digits.startsWith("7")) stubError(HttpStatusCode.BadRequest, "EMPLOYEE_DATA_INVALID", "phone number is invalid")
    return "+$digits"
}

private fun StubBackend.requireFreePhone(phone: String, exceptUserId: String = "") {
    if (users.values.any { it.id != exceptUserId && normalizePhone(it.phone) == normalizePhone(phone) }) {
        stubError(HttpStatusCode.Conflict, "EMPLOYEE_PHONE_ALREADY_EXISTS", "an employee with this phone already exists")
    }
}

private fun StubBackend.requireOwnBranches(organizationId: String, ids: List<String>) {
    val own = branchesOf(organizationId).map { it.id }.toSet()
    if (!own.containsAll(ids)) stubError(HttpStatusCode.BadRequest, "VALIDATION_ERROR", "unknown branch")
}

/** Mobile devices of the organization, bound from its users' non-desktop sessions. */
private fun StubBackend.mobileDevicesOf(organizationId: String): List<StubMobileDevice> {
    val devices = store(organizationId).table<StubMobileDevice>("mobileDevices")
    sessions.values.filter { it.organizationId == organizationId && isMobilePlatform(it.platform) }.forEach { session ->
        val fingerprint = tokenHash("${session.userId}|${session.deviceLabel}")
        val device = devices.getOrPut(fingerprint) {
            StubMobileDevice(session.userId, fingerprint, session.deviceLabel, session.createdAt, session.createdAt)
        }
        if (device.revokedAt?.let { it < session.createdAt } == true) {
            device.revokedAt = null
            device.boundAt = session.createdAt
        }
        device.lastSeenAt = maxOf(device.lastSeenAt, session.createdAt)
    }
    return devices.values.toList()
}

private fun StubBackend.securityOverview(session: StubSession): SecurityOverviewAnswer = locked {
    val org = session.organizationId
    val active = sessions.values.filter { it.organizationId == org && it.expiresAt > now() }.sortedByDescending { it.createdAt }
    SecurityOverviewAnswer(
        activeSessionCount = active.size,
        currentSessionHash = tokenHash(session.token),
        activeSessions = active.map {
            SecuritySessionAnswer(
                tokenHash(it.token), it.userId, users[it.userId]?.fullName.orEmpty(), it.createdAt, it.expiresAt,
                it.platform, it.deviceLabel, it.token == session.token,
            )
        },
        mobileDevices = mobileDevicesOf(org).map {
            MobileDeviceAnswer(
                it.userId, users[it.userId]?.fullName.orEmpty(), it.fingerprint, it.label, it.boundAt, it.lastSeenAt,
                it.revokedAt, if (it.revokedAt == null) "ACTIVE" else "REVOKED", it.revokedAt == null,
            )
        },
        deviceHistory = loginHistory.filter { it.organizationId == org }.sortedByDescending { it.createdAt }.take(100).map {
            DeviceHistoryAnswer(it.id, users[it.userId]?.phone.orEmpty(), it.module, it.success, it.reason, it.platform, it.createdAt)
        },
        generatedAt = now(),
    )
}

private suspend fun ApplicationCall.respondEmployee(stub: StubBackend, session: StubSession, user: StubUser) =
    respond(stub.locked { stub.employeeAnswer(user, stub.users[session.userId]) })

fun Route.employeeRoutes(stub: StubBackend) {
    get("/api/employees") {
        val session = call.session(stub)
        call.respond(stub.locked { stub.usersOf(session.organizationId).map { stub.employeeAnswer(it, stub.users[session.userId]) } })
    }

    post("/api/employees") {
        val session = call.session(stub)
        val actor = stub.requireEmployeeManager(session)
        val body = call.receive<RegisterEmployeeBody>()
        if (body.fullName.isBlank()) stubError(HttpStatusCode.BadRequest, "EMPLOYEE_DATA_INVALID", "full name is required")
        val phone = validPhone(body.phone)
        if (body.password.length < 6) stubError(HttpStatusCode.BadRequest, "EMPLOYEE_DATA_INVALID", "password must be at least 6 characters")
        if (body.role.isBlank()) stubError(HttpStatusCode.BadRequest, "EMPLOYEE_DATA_INVALID", "role is required")
        val branchIds = (body.branchIds + body.branchId).filter { it.isNotBlank() }.distinct()
        val user = stub.locked {
            stub.requireFreePhone(phone)
            stub.requireOwnBranches(session.organizationId, branchIds)
            StubUser(
                id = stub.newId("u"), organizationId = session.organizationId, phone = phone, password = body.password,
                fullName = body.fullName.trim(), role = body.role.trim(), kind = roleKindOf(body.role),
                permissions = body.permissions.distinct(), branchIds = branchIds, position = body.position,
                isActive = body.isActive, createdAt = stub.now(), lastBranchId = body.branchId.ifBlank { branchIds.firstOrNull().orEmpty() },
                email = body.email.trim(), employeeProfileStatus = body.employeeProfileStatus,
                userAccountStatus = body.userAccountStatus, scopedRoles = body.scopedRoles,
            ).also { stub.users[it.id] = it }
        }
        stub.audit("EMPLOYEE_CREATED", "SUCCESS", call.request.local.uri, actor.fullName, session.organizationId,
            userId = user.id, entityType = "USER", entityId = user.id, entityLabel = user.fullName, after = mapOf("role" to user.role))
        stub.publishChange(session.organizationId, "EMPLOYEE")
        call.respondEmployee(stub, session, user)
    }

    put("/api/employees/{id}/profile") {
        val session = call.session(stub)
        stub.requireEmployeeManager(session)
        val body = call.receive<EmployeeProfileBody>()
        if (body.fullName.isBlank()) stubError(HttpStatusCode.BadRequest, "EMPLOYEE_DATA_INVALID", "full name is required")
        val phone = validPhone(body.phone)
        val user = stub.locked {
            val user = stub.organizationUser(session, call.parameters["id"].orEmpty())
            stub.requireFreePhone(phone, user.id)
            user.fullName = body.fullName.trim()
            user.phone = phone
            user.email = body.email.trim()
            user
        }
        stub.publishChange(session.organizationId, "EMPLOYEE")
        call.respondEmployee(stub, session, user)
    }

    post("/api/employees/{id}/password") {
        val session = call.session(stub)
        val actor = stub.requireEmployeeManager(session)
        val body = call.receive<ResetPasswordBody>()
        if (body.password.length < 6) stubError(HttpStatusCode.BadRequest, "EMPLOYEE_DATA_INVALID", "password must be at least 6 characters")
        val user = stub.locked {
            stub.organizationUser(session, call.parameters["id"].orEmpty()).also {
                if (!mayManage(actor, it)) stubError(HttpStatusCode.Forbidden, "FORBIDDEN", "this employee's password can't be reset by the caller")
                it.password = body.password
                stub.endSessions { open -> open.userId == it.id }
            }
        }
        call.respondEmployee(stub, session, user)
    }

    put("/api/employees/{id}/access") {
        val session = call.session(stub)
        val actor = stub.requireEmployeeManager(session)
        val body = call.receive<EmployeeAccessBody>()
        if (body.role.isBlank()) stubError(HttpStatusCode.BadRequest, "EMPLOYEE_DATA_INVALID", "role is required")
        val user = stub.locked {
            val user = stub.organizationUser(session, call.parameters["id"].orEmpty())
            body.branchIds?.let { stub.requireOwnBranches(session.organizationId, it) }
            val before = mapOf("role" to user.role, "isActive" to user.isActive.toString())
            user.role = body.role.trim()
            user.kind = roleKindOf(body.role)
            user.permissions = body.permissions.distinct()
            user.isActive = body.isActive
            if (body.position.isNotBlank()) user.position = body.position
            body.branchIds?.let { user.branchIds = it.distinct() }
            if (body.branchId.isNotBlank()) user.lastBranchId = body.branchId
            body.warehouseIds?.let { user.warehouseIds = it }
            body.assignedOutletIds?.let { user.outletIds = it }
            body.employeeProfileStatus?.let { user.employeeProfileStatus = it }
            body.userAccountStatus?.let { user.userAccountStatus = it }
            body.scopedRoles?.let { user.scopedRoles = it }
            stub.organizations[session.organizationId]?.let { it.accessVersion++ }
            // Switching a user off, or suspending the account, ends the sessions they have open.
            if (!user.isActive || user.userAccountStatus != "ACTIVE") stub.endSessions { it.userId == user.id }
            stub.audit("EMPLOYEE_ACCESS_UPDATED", "SUCCESS", call.request.local.uri, actor.fullName, session.organizationId,
                userId = user.id, entityType = "USER", entityId = user.id, entityLabel = user.fullName, before = before,
                after = mapOf("role" to user.role, "isActive" to user.isActive.toString()))
            user
        }
        stub.publishChange(session.organizationId, "EMPLOYEE")
        call.respondEmployee(stub, session, user)
    }

    get("/api/security/sessions") {
        val session = call.session(stub)
        call.respond(stub.securityOverview(session))
    }

    post("/api/security/sessions/revoke") {
        val session = call.session(stub)
        val actor = stub.requireEmployeeManager(session)
        val body = call.receive<RevokeSessionBody>()
        if (body.reason.isBlank()) stubError(HttpStatusCode.BadRequest, "VALIDATION_ERROR", "a reason is required")
        val ended = stub.locked {
            if (body.scope == "SESSION") {
                stub.endSessions { it.organizationId == session.organizationId && tokenHash(it.token) == body.tokenHash }
                    .also { if (it == 0) stubError(HttpStatusCode.NotFound, "NOT_FOUND", "session not found") }
            } else {
                val user = stub.organizationUser(session, body.userId)
                stub.endSessions {
                    it.userId == user.id && when (body.platform.lowercase()) {
                        "" -> true
                        "mobile" -> isMobilePlatform(it.platform)
                        else -> it.platform.equals(body.platform, ignoreCase = true)
                    }
                }
            }
        }
        stub.audit("SESSIONS_REVOKED", "SUCCESS", call.request.local.uri, actor.fullName, session.organizationId,
            userId = body.userId, entityType = "SESSION", entityLabel = body.scope, after = mapOf("ended" to ended.toString(), "reason" to body.reason))
        call.respond(mapOf("status" to "ok", "revoked" to ended.toString()))
    }

    post("/api/security/mobile-devices/revoke") {
        val session = call.session(stub)
        val actor = stub.requireEmployeeManager(session)
        val body = call.receive<RevokeDeviceBody>()
        if (body.reason.isBlank()) stubError(HttpStatusCode.BadRequest, "VALIDATION_ERROR", "a reason is required")
        stub.locked {
            val user = stub.organizationUser(session, body.userId)
            val device = stub.mobileDevicesOf(session.organizationId).firstOrNull { it.userId == user.id && it.fingerprint == body.deviceFingerprintHash }
                ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "device not found")
            device.revokedAt = stub.now()
            stub.endSessions { it.userId == user.id && isMobilePlatform(it.platform) && it.deviceLabel == device.label }
        }
        stub.audit("MOBILE_DEVICE_REVOKED", "SUCCESS", call.request.local.uri, actor.fullName, session.organizationId,
            userId = body.userId, entityType = "DEVICE", entityId = body.deviceFingerprintHash, after = mapOf("reason" to body.reason))
        call.respond(mapOf("status" to "ok"))
    }
}
