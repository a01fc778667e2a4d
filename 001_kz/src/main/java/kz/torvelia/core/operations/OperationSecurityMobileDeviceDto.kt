/*
 * Serializable record of a user's bound mobile device, with optional timestamps and defaults for
 * status and revocation.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * When decoding, fields with defaults may be missing from the input.
 */
@Serializable
data class OperationSecurityMobileDeviceDto(
    val userId: String,
    val userName: String,
    val deviceFingerprintHash: String,
    val deviceLabel: String,
    val boundAt: Long? = null,
    val lastSeenAt: Long? = null,
    val revokedAt: Long? = null,
    val status: String = "ACTIVE",
    val canRevoke: Boolean = true,
)
