/*
 * Serializable invitation result; invitationUrl may be absent and then defaults to null.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class B2bInvitationResult(
    val id: String,
    val invitationCode: String,
    val invitationUrl: String? = null
)
