/*
 * Serializable request pairing a password with a code; both are required, with no defaults.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class OperationDisableMyTwoFactorRequest(
    val password: String,
    val code: String,
)
