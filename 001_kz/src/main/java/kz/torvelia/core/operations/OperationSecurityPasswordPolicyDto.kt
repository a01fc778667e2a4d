/*
 * Carries a password policy as serializable data, and any field missing from decoded input takes
 * its default.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Default Json settings leave out properties still at their defaults when encoding.
 */
@Serializable
data class OperationSecurityPasswordPolicyDto(
    val minLength: Int = 8,
    val requiresDigit: Boolean = true,
    val requiresLetter: Boolean = true,
    val blocksCommonPasswords: Boolean = true,
    val recoveryFlowStatus: String = "ADMIN_RESET_READY",
    val status: String = "READY",
)
