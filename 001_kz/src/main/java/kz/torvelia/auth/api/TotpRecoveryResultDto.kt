/*
 * Serializable outcome of a confirmed two-factor recovery.
 */
package kz.torvelia.auth.api

import kotlinx.serialization.Serializable

@Serializable
data class TotpRecoveryResultDto(
    val message: String? = null,
)
