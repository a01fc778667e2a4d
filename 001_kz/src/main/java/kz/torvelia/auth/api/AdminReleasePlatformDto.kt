/*
 * Serializable release policy of one client platform.
 */
package kz.torvelia.auth.api

import kotlinx.serialization.Serializable

/**
 * Decodes one platform's row from listReleasePolicies or updateReleasePolicy. Only platform is
 * required, and a missing rolloutPercent reads as 100 rather than zero.
 */
@Serializable
data class AdminReleasePlatformDto(
    val platform: String,
    val currentVersion: String = "",
    val currentBuild: Long = 0,
    val minimumSupportedVersion: String = "",
    val minimumSupportedBuild: Long = 0,
    val forceUpdate: Boolean = false,
    val rolloutPercent: Int = 100,
    val updateUrl: String = "",
    val updatedAt: Long = 0,
)
