/*
 * Serializable answer of the backend's /api/metrics with its background tasks.
 */
package kz.torvelia.auth.api

import kotlinx.serialization.Serializable

@Serializable
data class ObservabilitySnapshotDto(
    val tasks: List<BackendTaskStatusDto> = emptyList(),
)
