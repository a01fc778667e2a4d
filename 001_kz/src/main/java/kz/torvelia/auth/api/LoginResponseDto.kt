/*
 * Serializable answer of a successful sign-in: the bearer token with the user, organization and
 * session it opens, and the active branch's balance.
 */
package kz.torvelia.auth.api

import kotlinx.serialization.Serializable

@Serializable
data class LoginResponseDto(
    val token: String,
    val userId: String,
    val organizationId: String,
    val module: BusinessModule,
    val balanceTenge: Long = 0,
    val balanceVisible: Boolean = false,
    val user: UserDto,
    val organization: OrganizationDto,
    val session: SessionDto,
)
