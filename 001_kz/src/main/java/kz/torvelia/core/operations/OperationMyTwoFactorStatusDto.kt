/*
 * Serializable two-factor status; when decoding, an absent pendingEnrollment or message falls back
 * to its default.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class OperationMyTwoFactorStatusDto(
    val enabled: Boolean,
    val pendingEnrollment: Boolean = false,
    val message: String = ""
)
