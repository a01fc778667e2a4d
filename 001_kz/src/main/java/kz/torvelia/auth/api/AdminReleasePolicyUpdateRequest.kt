/*
 * Serializable edit of one platform's release policy.
 */
package kz.torvelia.auth.api

import kotlinx.serialization.Serializable

/**
 * JSON body of updateReleasePolicy, which also puts platform into the URL path. No field has a
 * default, so every value must be given.
 */
@Serializable
data class AdminReleasePolicyUpdateRequest(
    val platform: String,
    val currentVersion: String,
    val currentBuild: Long,
    val minimumSupportedVersion: String,
    val minimumSupportedBuild: Long,
    val forceUpdate: Boolean,
    val rolloutPercent: Int,
    val updateUrl: String,
)
