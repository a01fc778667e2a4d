/*
 * Serializable per-path metrics: counts, average duration, and the latest status code, duration
 * and timestamp; no field has a default, so all are required when decoding.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class OperationObservabilityMetricDto(
    val path: String,
    val count: Long,
    val errorCount: Long,
    val averageDurationMs: Long,
    val lastStatusCode: Int,
    val lastDurationMs: Long,
    val lastSeenAt: Long
)
