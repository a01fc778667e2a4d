/*
 * Serializable server session of a user: id, platform, device label, expiry in epoch millis and
 * whether it is a read-only support session.
 */
package kz.torvelia.auth.api

import kotlinx.serialization.Serializable

@Serializable
data class SessionDto(
    val id: String,
    val platform: String = "",
    val deviceLabel: String = "",
    val expiresAt: Long = 0,
    val readOnly: Boolean = false,
)
