/*
 * Serializable backend health report that nests individual check results under one overall status
 * and timestamp.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Input lacking version or checks decodes to their defaults.
 */
@Serializable
data class OperationBackendHealthDto(
    val status: String,
    val service: String,
    val version: String = "local",
    val timestamp: Long,
    val checks: List<OperationBackendHealthCheckDto> = emptyList()
)
