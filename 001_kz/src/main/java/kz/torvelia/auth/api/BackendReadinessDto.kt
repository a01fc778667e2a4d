/*
 * Serializable answer of the backend's /ready check with its named checks.
 */
package kz.torvelia.auth.api

import kotlinx.serialization.Serializable

@Serializable
data class BackendReadinessDto(
    val status: String = "",
    val checks: List<BackendReadinessCheckDto> = emptyList(),
)
