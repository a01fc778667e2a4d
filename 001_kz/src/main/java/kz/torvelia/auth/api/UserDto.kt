/*
 * Serializable user account as the sign-in answer and the platform console show it.
 */
package kz.torvelia.auth.api

import kotlinx.serialization.Serializable

@Serializable
data class UserDto(
    val id: String,
    val organizationId: String = "",
    val fullName: String = "",
    val phone: String = "",
    val role: String = "",
    val kind: String = "",
    val permissions: List<String> = emptyList(),
    val branchId: String = "",
    val branchName: String = "",
    val isActive: Boolean = true,
)
