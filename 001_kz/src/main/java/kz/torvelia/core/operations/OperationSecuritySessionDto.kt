/*
 * Carries one session's token hash, user, creation and expiry times, plus device fields that fall
 * back to defaults.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Properties with defaults are optional when decoding, so input lacking platform, deviceLabel,
 * current or status still parses.
 */
@Serializable
data class OperationSecuritySessionDto(
    val tokenHash: String,
    val userId: String,
    val userName: String,
    val createdAt: Long,
    val expiresAt: Long,
    val platform: String = "",
    val deviceLabel: String = "",
    val current: Boolean = false,
    val status: String = "ACTIVE",
)
