/*
 * Serializable answer of the backend's /health check.
 */
package kz.torvelia.auth.api

import kotlinx.serialization.Serializable

@Serializable
data class BackendHealthDto(
    val status: String = "",
    val service: String = "",
    val uptimeSeconds: Long = 0,
    val serverTime: Long = 0,
)
