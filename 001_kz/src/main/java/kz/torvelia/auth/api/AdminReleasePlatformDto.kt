/*
 * Serializable release policy of one client platform.
 */
package kz.torvelia.auth.api

import kotlinx.serialization.Serializable

@Serializable
data class AdminReleasePlatformDto(
    val platform: String,
)
