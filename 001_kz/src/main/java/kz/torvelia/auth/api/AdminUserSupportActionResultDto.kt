/*
 * Serializable answer of a platform support action on a user: the server's message and, for a
 * read-only support session, that session.
 */
package kz.torvelia.auth.api

import kotlinx.serialization.Serializable

@Serializable
data class AdminUserSupportActionResultDto(
    val message: String = "",
    val session: SessionDto? = null,
)
