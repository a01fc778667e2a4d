/*
 * Serializable result of one named readiness check; message and duration default to empty and
 * zero.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class OperationBackendReadinessCheckDto(
    val name: String,
    val status: String,
    val message: String = "",
    val durationMs: Long = 0
)
