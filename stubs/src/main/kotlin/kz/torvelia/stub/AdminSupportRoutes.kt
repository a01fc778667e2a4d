// Stand-in for the program's backend (the real server can't be had): platform console users, support actions, branch rates, release policies.
/*
 * All paths need X-Admin-Token and work on the stand-in's state:
 * GET  /api/admin/users                                    (every user of every organization)
 * GET  /api/admin/users/{userId}/support                   (sessions, phone link and block, computed from the sessions)
 * POST /api/admin/users/{userId}/support-actions {action, durationMinutes, reason, sessionId, idempotencyKey}
 *      REVOKE_SESSION, REVOKE_ALL_SESSIONS, FORCE_SIGN_OUT, BLOCK_TEMPORARILY (sign-in refused until it ends),
 *      UNBLOCK, SEND_RECOVERY (refused: no delivery channel), START_READ_ONLY (a read-only session)
 * POST /api/admin/users/{userId}/mobile-device/revoke {reason}   (ends the user's phone sessions)
 * PUT  /api/admin/organizations/{id}/branches/{branchId}/billing/daily-rate {dailyRateTenge}
 * GET  /api/admin/releases, PUT /api/admin/releases/{platform}   (release policy per client platform)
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
import kotlinx.serialization.Serializable

@Serializable
class SupportActionBody(
    val action: String,
    val durationMinutes: Int = 15,
    val reason: String = "",
    val sessionId: String = "",
    val idempotencyKey: String = "",
)

@Serializable
class ReasonBody(val reason: String = "")

@Serializable
class SupportStateAnswer(
    val mobileDeviceLabel: String,
    val mobileDeviceBound: Boolean,
    val mobileDeviceBoundAt: Long?,
    val mobileDeviceLastSeenAt: Long?,
    val activeSessionCount: Int,
    val sessions: List<SessionAnswer>,
    val temporarilyBlocked: Boolean,
    val recoveryDeliveryAvailable: Boolean,
)

@Serializable
class SupportActionAnswer(val message: String, val session: SessionAnswer?)

@Serializable
class ReleasePolicyBody(
    val platform: String,
    val currentVersion: String,
    val currentBuild: Long,
    val minimumSupportedVersion: String,
    val minimumSupportedBuild: Long,
    val forceUpdate: Boolean,
    val rolloutPercent: Int,
    val updateUrl: String,
)

@Serializable
class ReleasePolicyAnswer(
    val platform: String,
    val currentVersion: String,
    val currentBuild: Long,
    val minimumSupportedVersion: String,
    val minimumSupportedBuild: Long,
    val forceUpdate: Boolean,
    val rolloutPercent: Int,
    val updateUrl: String,
    val updatedAt: Long,
)

private val mobilePlatforms = setOf("android", "ios", "mobile")
private val releasePlatforms = listOf("desktop", "android", "ios")

/** A session's public id: the start of a hash of its token, so the token itself is never shown. */
fun sessionId(token: String): String =
    "ses-" + MessageDigest.getInstance("SHA-256").digest(token.toByteArray()).take(8).joinToString("") { "%02x".format(it) }

fun Route.adminSupportRoutes(stub: StubBackend) {
    val releases = LinkedHashMap<String, ReleasePolicyAnswer>()

    fun userOf(userId: String?): StubUser = stub.users[userId] ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "user not found")

    fun liveSessions(user: StubUser) = stub.sessions.values.filter { it.userId == user.id && it.expiresAt >= stub.now() }.sortedBy { it.createdAt }

    fun sessionAnswer(session: StubSession) =
        SessionAnswer(sessionId(session.token), session.platform, session.deviceLabel, session.expiresAt, session.readOnly)

    fun supportState(user: StubUser): SupportStateAnswer = stub.locked {
        val sessions = liveSessions(user)
        val phone = sessions.filter { it.platform.lowercase() in mobilePlatforms }
        SupportStateAnswer(
            mobileDeviceLabel = phone.lastOrNull()?.deviceLabel.orEmpty(),
            mobileDeviceBound = phone.isNotEmpty(),
            mobileDeviceBoundAt = phone.firstOrNull()?.createdAt,
            mobileDeviceLastSeenAt = phone.lastOrNull()?.createdAt,
            activeSessionCount = sessions.size,
            sessions = sessions.map { sessionAnswer(it) },
            temporarilyBlocked = user.blockedUntil > stub.now(),
            recoveryDeliveryAvailable = false,
        )
    }

    fun endSessions(sessions: List<StubSession>) = sessions.forEach {
        stub.sessions.remove(it.token)
        stub.realtime.closeSession(it.token)
    }

    get("/api/admin/users") {
        call.requireAdmin(stub)
        call.respond(stub.locked { stub.users.values.map { stub.userAnswer(it) } })
    }

    get("/api/admin/users/{userId}/support") {
        call.requireAdmin(stub)
        call.respond(supportState(userOf(call.parameters["userId"])))
    }

    post("/api/admin/users/{userId}/support-actions") {
        call.requireAdmin(stub)
        val body = call.receive<SupportActionBody>()
        val user = userOf(call.parameters["userId"])
        if (body.reason.isBlank()) stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "an audit reason is required")
        val answer = stub.locked {
            val sessions = liveSessions(user)
            var readOnly: StubSession? = null
            val message = when (body.action) {
                "REVOKE_SESSION" -> {
                    val session = sessions.firstOrNull { sessionId(it.token) == body.sessionId }
                        ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "session not found")
                    endSessions(listOf(session))
                    "Session ${session.deviceLabel} of ${user.fullName} ended"
                }
                "REVOKE_ALL_SESSIONS", "FORCE_SIGN_OUT" -> {
                    endSessions(sessions)
                    "${sessions.size} sessions of ${user.fullName} ended"
                }
                "BLOCK_TEMPORARILY" -> {
                    user.blockedUntil = stub.now() + body.durationMinutes.coerceAtLeast(1) * 60_000L
                    endSessions(sessions)
                    "${user.fullName} is blocked for ${body.durationMinutes} minutes"
                }
                "UNBLOCK" -> {
                    user.blockedUntil = 0
                    "${user.fullName} is unblocked"
                }
                "SEND_RECOVERY" -> stubError(HttpStatusCode.Conflict, "CONFLICT", "no recovery delivery channel is configured")
                "START_READ_ONLY" -> {
                    val branchId = stub.userBranchIds(user).let { ids -> user.lastBranchId.takeIf { it in ids } ?: ids.firstOrNull().orEmpty() }
                    val session = StubSession(
                        token = stub.newToken(), userId = user.id, organizationId = user.organizationId, activeBranchId = branchId,
                        platform = "support", deviceLabel = "platform support", createdAt = stub.now(),
                        expiresAt = stub.now() + body.durationMinutes.coerceIn(1, 15) * 60_000L, readOnly = true,
                    )
                    stub.sessions[session.token] = session
                    readOnly = session
                    "Read-only session for ${user.fullName} until ${session.expiresAt}"
                }
                else -> stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "unknown support action ${body.action}")
            }
            stub.audit(
                "USER_SUPPORT_${body.action}", "SUCCESS", call.request.local.uri, "platform admin", user.organizationId,
                userId = user.id, entityType = "USER", entityId = user.id, entityLabel = user.fullName,
                after = mapOf("reason" to body.reason, "durationMinutes" to body.durationMinutes.toString()),
                requestId = body.idempotencyKey,
            )
            SupportActionAnswer(message, readOnly?.let { sessionAnswer(it) })
        }
        call.respond(answer)
    }

    post("/api/admin/users/{userId}/mobile-device/revoke") {
        call.requireAdmin(stub)
        val body = call.receive<ReasonBody>()
        val user = userOf(call.parameters["userId"])
        if (body.reason.isBlank()) stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "an audit reason is required")
        val message = stub.locked {
            val phone = liveSessions(user).filter { it.platform.lowercase() in mobilePlatforms }
            if (phone.isEmpty()) stubError(HttpStatusCode.Conflict, "CONFLICT", "no mobile device is linked")
            endSessions(phone)
            stub.audit(
                "USER_MOBILE_DEVICE_REVOKED", "SUCCESS", call.request.local.uri, "platform admin", user.organizationId,
                userId = user.id, entityType = "USER", entityId = user.id, entityLabel = user.fullName,
                before = mapOf("device" to phone.last().deviceLabel), after = mapOf("reason" to body.reason),
            )
            "Device ${phone.last().deviceLabel} of ${user.fullName} unlinked; ${phone.size} sessions ended"
        }
        call.respond(MessageAnswer(message))
    }

    put("/api/admin/organizations/{organizationId}/branches/{branchId}/billing/daily-rate") {
        call.requireAdmin(stub)
        val body = call.receive<DailyRateBody>()
        if (body.dailyRateTenge < 0) stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "dailyRateTenge must not be negative")
        val answer = stub.locked {
            val branch = stub.branches[call.parameters["branchId"]]?.takeIf { it.organizationId == call.parameters["organizationId"] }
                ?: stubError(HttpStatusCode.NotFound, "NOT_FOUND", "branch not found")
            val before = stub.dailyRate(branch)
            branch.dailyRateTenge = body.dailyRateTenge
            branch.updatedAt = stub.now()
            stub.audit(
                "BRANCH_DAILY_RATE_UPDATED", "SUCCESS", call.request.local.uri, "platform admin", branch.organizationId, branch.id,
                entityType = "BRANCH_BILLING_ACCOUNT", entityId = branch.id, entityLabel = branch.name,
                before = mapOf("dailyRateTenge" to before.toString()), after = mapOf("dailyRateTenge" to body.dailyRateTenge.toString()),
            )
            stub.billingAccountAnswer(branch)
        }
        stub.publishChange(answer.organizationId, "BRANCH_BILLING", answer.branchId)
        call.respond(answer)
    }

    get("/api/admin/releases") {
        call.requireAdmin(stub)
        call.respond(stub.locked { releasePlatforms.map { releases[it] ?: ReleasePolicyAnswer(it, "", 0, "", 0, false, 100, "", 0) } })
    }

    put("/api/admin/releases/{platform}") {
        call.requireAdmin(stub)
        val body = call.receive<ReleasePolicyBody>()
        val platform = call.parameters["platform"].orEmpty()
        if (platform !in releasePlatforms || body.platform != platform) stubError(HttpStatusCode.NotFound, "NOT_FOUND", "unknown platform")
        if (body.rolloutPercent !in 0..100 || body.minimumSupportedBuild > body.currentBuild) {
            stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "rollout must be 0..100 and the minimum build not above the current one")
        }
        val answer = stub.locked {
            val saved = ReleasePolicyAnswer(
                platform, body.currentVersion, body.currentBuild, body.minimumSupportedVersion, body.minimumSupportedBuild,
                body.forceUpdate, body.rolloutPercent, body.updateUrl, stub.now(),
            )
            releases[platform] = saved
            stub.audit(
                "RELEASE_POLICY_UPDATED", "SUCCESS", call.request.local.uri, "platform admin", entityType = "RELEASE_POLICY",
                entityId = platform, entityLabel = platform,
                after = mapOf("currentVersion" to body.currentVersion, "minimumSupportedVersion" to body.minimumSupportedVersion, "forceUpdate" to body.forceUpdate.toString()),
            )
            saved
        }
        call.respond(answer)
    }
}
