/*
 * Serializable sign-in attempt of the current user: when, into which module, what the branch was
 * charged, and why it failed if it did.
 */
package kz.torvelia.auth.api

import kotlinx.serialization.Serializable

@Serializable
data class LoginHistoryDto(
    val createdAt: Long,
    val module: BusinessModule,
    val chargedTenge: Long = 0,
    val success: Boolean = false,
    val reason: String = "",
)
