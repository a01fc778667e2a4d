/*
 * Holds serializable display state for an operation security audit log, with a preset value for
 * every field.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Because every property has a default, decoding accepts input that omits any of these keys.
 */
@Serializable
data class OperationSecurityAuditLogUiDto(
    val status: String = "READY",
    val source: String = "SYNC_STATUS_SCREEN",
    val latestEventCount: Int = 0,
    val visibleFields: List<String> = listOf("actor", "action", "entity", "metadata", "createdAt"),
)
