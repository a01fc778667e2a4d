/*
 * Serializable single readiness check: name, status and message.
 */
package kz.torvelia.auth.api

import kotlinx.serialization.Serializable

@Serializable
data class BackendReadinessCheckDto(
    val name: String,
    val status: String = "",
    val message: String = "",
)
