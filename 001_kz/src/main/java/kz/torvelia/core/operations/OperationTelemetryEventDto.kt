/*
 * Carries one telemetry event for an organization and user as a serializable data object.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Area, screen and metadata may be missing from decoded input; all other fields are required.
 */
@Serializable
data class OperationTelemetryEventDto(
    val id: String,
    val organizationId: String,
    val userId: String,
    val name: String,
    val area: String = "",
    val screen: String = "",
    val metadata: Map<String, String> = emptyMap(),
    val occurredAt: Long,
    val createdAt: Long,
)
