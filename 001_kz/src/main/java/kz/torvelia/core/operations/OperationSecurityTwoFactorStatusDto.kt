/*
 * Carries two-factor enrollment counts and flags for operation security as one serializable value.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so JSON with absent keys decodes to false, zero or the preset
 * status.
 */
@Serializable
data class OperationSecurityTwoFactorStatusDto(
    val ownerAdminRequired: Boolean = false,
    val enrolledUserCount: Int = 0,
    val pendingUserCount: Int = 0,
    val recoveryCodesEnabled: Boolean = false,
    val status: String = "READY_FOR_ENROLLMENT"
)
