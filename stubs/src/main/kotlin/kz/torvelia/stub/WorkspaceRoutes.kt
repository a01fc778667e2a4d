// Stand-in for the program's backend (the real server can't be had): bootstrap, branches, notifications, appearance.
/*
 * GET /api/bootstrap[?since=millis] (OperationBootstrapDataDto: profile with organization, branches,
 * employees; modules; the lists route files add through stub.bootstrapSection), GET /api/branches,
 * POST /api/branches/{branchId}/switch (billed like a sign-in into that branch),
 * GET /api/notifications[?before=<notification id>], POST /api/notifications/read,
 * PUT /api/notifications/settings, GET|PUT /api/v2/me/appearance.
 */
package kz.torvelia.stub

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import java.time.Instant
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

private val notificationCategories = listOf("ORDERS", "VISITS")
private val brandThemeIds = setOf("classic", "primary", "deep_blue", "light", "black", "gold", "green", "purple", "gradient")
private val appearanceModes = setOf("LIGHT", "DARK", "SYSTEM")
private const val NOTIFICATION_PAGE = 50

internal val moduleTitles = mapOf(
    "DISTRIBUTION" to "Дистрибуция",
    "RETAIL_OUTLET" to "Торговая точка",
    "MANUFACTURER" to "Производитель",
)

@Serializable
class BootstrapOrganization(
    val id: String,
    val module: String,
    val businessType: String,
    val binOrIin: String,
    val name: String,
    val phone: String,
    val balanceTenge: Long,
    val status: String,
    val createdAt: Long,
)

@Serializable
class BranchAnswer(
    val id: String,
    val organizationId: String,
    val name: String,
    val city: String,
    val address: String,
    val timeZoneId: String,
    val loginPolicyEnabled: Boolean,
    val loginWindowStartMinute: Int?,
    val loginWindowEndMinute: Int?,
    val loginAllowedDays: List<Int>,
    val defaultWarehouseId: String,
    val defaultWarehouseName: String,
    val employeeCount: Int,
    val isActive: Boolean,
    val createdAt: Long,
)

@Serializable
class EmployeeAnswer(
    val id: String,
    val organizationId: String,
    val kind: String,
    val role: String,
    val position: String,
    val permissions: List<String>,
    val isActive: Boolean,
    val branchId: String,
    val branchName: String,
    val fullName: String,
    val phone: String,
    val createdAt: Long,
    val lastLoginAt: Long?,
    val branchIds: List<String>,
    val email: String = "",
    val warehouseIds: List<String> = emptyList(),
    val assignedOutletIds: List<String> = emptyList(),
    val employeeProfileStatus: String = "ACTIVE",
    val userAccountStatus: String = "ACTIVE",
    val scopedRoles: List<StubScopedRole> = emptyList(),
    val passwordResetAllowed: Boolean = false,
)

@Serializable
class ModuleAnswer(val id: String, val organizationId: String, val code: String, val title: String, val enabled: Boolean, val updatedAt: Long)

@Serializable
class NotificationAnswer(
    val id: Long, val category: String, val entityId: String, val title: String,
    val eventKind: String, val status: String, val createdAt: Long, val read: Boolean,
)

@Serializable
class NotificationSettingAnswer(val category: String, val enabled: Boolean)

@Serializable
class NotificationCenterAnswer(
    val role: String,
    val settings: List<NotificationSettingAnswer>,
    val items: List<NotificationAnswer>,
    val unreadCount: Int,
    val watermark: Long,
    val nextBeforeId: Long?,
)

@Serializable
class MarkReadBody(val ids: List<Long> = emptyList(), val throughId: Long? = null)

@Serializable
class NotificationSettingBody(val category: String, val enabled: Boolean)

@Serializable
class AppearanceAnswer(val brandThemeId: String, val appearanceMode: String, val revision: Long, val updatedAt: String, val schemaVersion: Int = 1)

@Serializable
class AppearanceEnvelope(val appearance: AppearanceAnswer?)

@Serializable
class AppearanceBody(val brandThemeId: String, val appearanceMode: String, val expectedRevision: Long)

fun StubBackend.branchAnswer(branch: StubBranch): BranchAnswer = BranchAnswer(
    id = branch.id, organizationId = branch.organizationId, name = branch.name, city = branch.city,
    address = branch.address, timeZoneId = branch.timeZoneId, loginPolicyEnabled = branch.loginPolicyEnabled,
    loginWindowStartMinute = branch.loginWindowStartMinute, loginWindowEndMinute = branch.loginWindowEndMinute,
    loginAllowedDays = branch.loginAllowedDays, defaultWarehouseId = branch.defaultWarehouseId,
    defaultWarehouseName = branch.defaultWarehouseName,
    employeeCount = usersOf(branch.organizationId).count { branch.id in userBranchIds(it) },
    isActive = branch.isActive, createdAt = branch.createdAt,
)

/** The employee as [viewer] sees it: passwordResetAllowed where the viewer may manage them. */
fun StubBackend.employeeAnswer(user: StubUser, viewer: StubUser? = null): EmployeeAnswer {
    val branchId = user.lastBranchId.ifBlank { user.branchIds.firstOrNull().orEmpty() }
    return EmployeeAnswer(
        id = user.id, organizationId = user.organizationId, kind = user.kind, role = user.role,
        position = user.position.ifBlank { user.role }, permissions = user.permissions, isActive = user.isActive,
        branchId = branchId, branchName = branches[branchId]?.name.orEmpty(), fullName = user.fullName,
        phone = user.phone, createdAt = user.createdAt, lastLoginAt = user.lastLoginAt, branchIds = user.branchIds,
        email = user.email, warehouseIds = user.warehouseIds, assignedOutletIds = user.outletIds,
        employeeProfileStatus = user.employeeProfileStatus, userAccountStatus = user.userAccountStatus, scopedRoles = user.scopedRoles,
        passwordResetAllowed = mayManage(viewer, user),
    )
}

/** Branches the signed-in user sees. */
fun StubBackend.visibleBranches(session: StubSession): List<StubBranch> {
    val user = users[session.userId] ?: return emptyList()
    val ids = userBranchIds(user)
    return branchesOf(session.organizationId).filter { it.id in ids }
}

private fun StubBackend.bootstrap(session: StubSession, since: Long?): JsonObject {
    val generatedAt = now()
    val base = locked {
        val org = organizations.getValue(session.organizationId)
        val orgBranches = branchesOf(org.id)
        val profile = buildJsonObject {
            put("organization", stubJson.encodeToJsonElement(BootstrapOrganization(
                org.id, org.module, org.businessType, org.binOrIin, org.name, org.phone,
                orgBranches.sumOf { it.balanceTenge }, org.status, org.createdAt,
            )))
            put("branches", stubJson.encodeToJsonElement(visibleBranches(session).map { branchAnswer(it) }))
            put("employees", stubJson.encodeToJsonElement(usersOf(org.id).map { employeeAnswer(it, users[session.userId]) }))
            put("balanceTenge", orgBranches.sumOf { it.balanceTenge })
        }
        buildJsonObject {
            put("profile", profile)
            put("modules", stubJson.encodeToJsonElement(listOf(
                ModuleAnswer("mod-${org.id}", org.id, org.module, moduleTitles[org.module].orEmpty(), true, org.createdAt),
            )))
            put("generatedAt", generatedAt)
            put("accessVersion", org.accessVersion)
            put("activeBranchId", session.activeBranchId)
            put("meta", buildJsonObject {
                put("mode", if (since == null) "FULL" else "DELTA")
                put("truncatedCollections", stubJson.encodeToJsonElement(emptyList<String>()))
            })
        }
    }
    val sections: Map<String, JsonElement> = bootstrapSections.mapValues { (_, section) -> section(session, since) }
    val profile = base.getValue("profile").jsonObject + sections.filterKeys { it.startsWith("profile.") }.mapKeys { it.key.removePrefix("profile.") }
    return JsonObject(base + sections.filterKeys { !it.startsWith("profile.") } + ("profile" to JsonObject(profile)))
}

fun Route.workspaceRoutes(stub: StubBackend) {
    get("/api/bootstrap") {
        val session = call.session(stub)
        val since = call.request.queryParameters["since"]?.toLongOrNull()
        call.respond(stub.bootstrap(session, since))
    }

    get("/api/branches") {
        val session = call.session(stub)
        call.respond(stub.locked { stub.visibleBranches(session).map { stub.branchAnswer(it) } })
    }

    post("/api/branches/{branchId}/switch") {
        val session = call.session(stub)
        val branchId = call.parameters["branchId"].orEmpty()
        val user = stub.users[session.userId] ?: stubError(HttpStatusCode.Unauthorized, "SESSION_EXPIRED", "session not found or expired")
        val branch = stub.locked { stub.visibleBranches(session).firstOrNull { it.id == branchId } }
            ?: stubError(HttpStatusCode.Forbidden, "FORBIDDEN", "branch is not allowed for this user")
        stub.requireBranchAccess(user, branch)
        stub.locked {
            session.activeBranchId = branch.id
            user.lastBranchId = branch.id
        }
        call.respond(mapOf("status" to "OK"))
    }

    get("/api/notifications") {
        val session = call.session(stub)
        val before = call.request.queryParameters["before"]?.toLongOrNull()
        val answer = stub.locked {
            val user = stub.users.getValue(session.userId)
            val mine = stub.notifications.filter { it.userId == session.userId }.sortedByDescending { it.id }
            val page = mine.filter { before == null || it.id < before }
            val items = page.take(NOTIFICATION_PAGE)
            val settings = stub.notificationSettings[session.userId].orEmpty()
            NotificationCenterAnswer(
                role = user.role,
                settings = notificationCategories.map { NotificationSettingAnswer(it, settings[it] ?: true) },
                items = items.map { NotificationAnswer(it.id, it.category, it.entityId, it.title, it.eventKind, it.status, it.createdAt, it.read) },
                unreadCount = mine.count { !it.read },
                watermark = mine.firstOrNull()?.id ?: 0L,
                nextBeforeId = if (page.size > items.size) items.last().id else null,
            )
        }
        call.respond(answer)
    }

    post("/api/notifications/read") {
        val session = call.session(stub)
        val body = call.receive<MarkReadBody>()
        stub.locked {
            stub.notifications.filter { it.userId == session.userId }
                .filter { it.id in body.ids || (body.throughId != null && it.id <= body.throughId) }
                .forEach { it.read = true }
        }
        call.respond(mapOf("status" to "ok"))
    }

    put("/api/notifications/settings") {
        val session = call.session(stub)
        val body = call.receive<NotificationSettingBody>()
        if (body.category !in notificationCategories) stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "unknown notification category")
        stub.locked { stub.notificationSettings.getOrPut(session.userId) { mutableMapOf() }[body.category] = body.enabled }
        call.respond(mapOf("status" to "ok"))
    }

    get("/api/v2/me/appearance") {
        val session = call.session(stub)
        call.respond(AppearanceEnvelope(stub.locked { stub.appearances[session.userId] }?.let {
            AppearanceAnswer(it.brandThemeId, it.appearanceMode, it.revision, it.updatedAt)
        }))
    }

    put("/api/v2/me/appearance") {
        val session = call.session(stub)
        val body = call.receive<AppearanceBody>()
        if (body.brandThemeId !in brandThemeIds || body.appearanceMode !in appearanceModes) {
            stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "unknown brand theme or appearance mode")
        }
        val (conflict, stored) = stub.locked {
            val current = stub.appearances[session.userId]
            if ((current?.revision ?: 0L) != body.expectedRevision) {
                true to current
            } else {
                val next = StubAppearance(body.brandThemeId, body.appearanceMode, (current?.revision ?: 0L) + 1, Instant.ofEpochMilli(stub.now()).toString())
                stub.appearances[session.userId] = next
                false to next
            }
        }
        val envelope = AppearanceEnvelope(stored?.let { AppearanceAnswer(it.brandThemeId, it.appearanceMode, it.revision, it.updatedAt) })
        if (conflict) call.respond(HttpStatusCode.Conflict, envelope) else call.respond(envelope)
    }
}
