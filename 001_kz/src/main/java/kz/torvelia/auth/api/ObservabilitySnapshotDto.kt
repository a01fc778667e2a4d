/*
 * Serializable answer of the backend's /api/metrics: request counters and latency, sessions and
 * background tasks.
 */
package kz.torvelia.auth.api

import kotlinx.serialization.Serializable

@Serializable
data class ObservabilitySnapshotDto(
    val uptimeSeconds: Long = 0,
    val requestCount: Long = 0,
    val errorCount: Long = 0,
    val activeSessions: Int = 0,
    val realtimeConnections: Int = 0,
    val latencyP50Ms: Long = 0,
    val latencyP95Ms: Long = 0,
    val latencyMaxMs: Long = 0,
    val tasks: List<BackendTaskStatusDto> = emptyList(),
)
