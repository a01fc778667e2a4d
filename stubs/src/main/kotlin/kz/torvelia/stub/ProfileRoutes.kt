// Stand-in for the program's backend (the real server can't be had): the signed-in user's own profile.
/*
 * GET /api/v2/me/profile (the caller as OperationUserDto, with the e-mail the employee was stored with, the avatar, birth date and language
 * the user saved) and PUT /api/v2/me/profile (OperationUpdateMyProfileRequest: only the fields sent
 * change; a language other than RU/KK/EN/TR, a birth date that is not a past day "dd.MM.yyyy", or an
 * avatar other than optio_avatar_1..6 answers 400). The saved fields are kept per organization in
 * the table "userProfiles" (userId → StubMyProfile); each change is audited and published.
 */
package kz.torvelia.stub

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.put
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.ResolverStyle
import kotlinx.serialization.Serializable

private class StubMyProfile(var avatarId: String = "", var avatarUrl: String = "", var birthDate: String = "", var preferredLanguage: String = "RU")

@Serializable
private class MyProfileBody(val avatarId: String? = null, val avatarUrl: String? = null, val birthDate: String? = null, val preferredLanguage: String? = null)

@Serializable
private class MyProfileAnswer(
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
    val email: String,
    val avatarId: String,
    val avatarUrl: String,
    val birthDate: String,
    val preferredLanguage: String,
    val createdAt: Long,
    val lastLoginAt: Long?,
    val branchIds: List<String>,
)

private val profileLanguages = setOf("RU", "KK", "EN", "TR")
private val birthDateFormat = DateTimeFormatter.ofPattern("dd.MM.uuuu").withResolverStyle(ResolverStyle.STRICT)

private fun StubBackend.myProfile(session: StubSession): StubMyProfile =
    store(session.organizationId).table<StubMyProfile>("userProfiles").getOrPut(session.userId) { StubMyProfile() }

private fun StubBackend.myProfileAnswer(session: StubSession): MyProfileAnswer = locked {
    val user = users.getValue(session.userId)
    val saved = myProfile(session)
    val branch = branches[session.activeBranchId]
    MyProfileAnswer(
        user.id, user.organizationId, user.kind, user.role, user.position, user.permissions, user.isActive,
        branch?.id.orEmpty(), branch?.name.orEmpty(), user.fullName, user.phone, user.email, saved.avatarId, saved.avatarUrl,
        saved.birthDate, saved.preferredLanguage, user.createdAt, user.lastLoginAt, user.branchIds,
    )
}

fun Route.profileRoutes(stub: StubBackend) {
    get("/api/v2/me/profile") {
        call.respond(stub.myProfileAnswer(call.session(stub)))
    }

    put("/api/v2/me/profile") {
        val session = call.session(stub)
        val body = call.receive<MyProfileBody>()
        val language = body.preferredLanguage?.trim()?.uppercase()
        if (language != null && language !in profileLanguages) {
            stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "preferred language must be one of RU, KK, EN, TR")
        }
        body.birthDate?.takeIf { it.isNotBlank() }?.let { text ->
            val date = runCatching { LocalDate.parse(text, birthDateFormat) }.getOrNull()
            if (date == null || !date.isBefore(stub.localDate("Asia/Almaty"))) {
                stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "birth date must be a past day as dd.MM.yyyy")
            }
        }
        if (body.avatarId != null && body.avatarId.isNotBlank() && body.avatarId.removePrefix("optio_avatar_").toIntOrNull() !in 1..6) {
            stubError(HttpStatusCode.BadRequest, "BAD_REQUEST", "unknown avatar")
        }
        val (before, after) = stub.locked {
            val saved = stub.myProfile(session)
            val before = mapOf("language" to saved.preferredLanguage, "birthDate" to saved.birthDate, "avatarId" to saved.avatarId)
            language?.let { saved.preferredLanguage = it }
            body.birthDate?.let { saved.birthDate = it.trim() }
            body.avatarId?.let { saved.avatarId = it.trim() }
            body.avatarUrl?.let { saved.avatarUrl = it.trim() }
            before to mapOf("language" to saved.preferredLanguage, "birthDate" to saved.birthDate, "avatarId" to saved.avatarId)
        }
        val user = stub.locked { stub.users.getValue(session.userId) }
        stub.audit(
            "PROFILE_UPDATED", "SUCCESS", "/api/v2/me/profile", user.fullName, session.organizationId, session.activeBranchId,
            user.id, "USER", user.id, user.fullName, before, after,
        )
        stub.publishChange(session.organizationId, "EMPLOYEE", "")
        call.respond(stub.myProfileAnswer(session))
    }
}
