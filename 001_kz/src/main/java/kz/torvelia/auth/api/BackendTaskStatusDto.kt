/*
 * Serializable counters of one backend background task.
 */
package kz.torvelia.auth.api

import kotlinx.serialization.Serializable

/**
 * Decoded inside ObservabilitySnapshotDto.tasks. Only name is required, and lastActivityAt stays
 * null when none is sent.
 */
@Serializable
data class BackendTaskStatusDto(
    val name: String,
    val status: String = "",
    val queued: Int = 0,
    val running: Int = 0,
    val failed: Int = 0,
    val succeeded: Int = 0,
    val lastActivityAt: Long? = null,
    val message: String = "",
)
