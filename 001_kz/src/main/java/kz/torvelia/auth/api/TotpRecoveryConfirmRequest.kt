/*
 * Serializable confirmation of a two-factor recovery with the new code and a temporary password.
 */
package kz.torvelia.auth.api

import kotlinx.serialization.Serializable

@Serializable
data class TotpRecoveryConfirmRequest(
    val recoveryToken: String,
    val temporaryPassword: String,
    val newTotpCode: String,
    val confirmed: Boolean,
)
