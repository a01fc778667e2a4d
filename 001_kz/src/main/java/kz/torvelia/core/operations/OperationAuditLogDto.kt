/*
 * Holds one serializable audit record of a user's action on an entity within an organization.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * When decoding, entityId, entityLabel and metadata may be missing and become empty; all other
 * fields are required.
 */
@Serializable
data class OperationAuditLogDto(
    val id: String,
    val organizationId: String,
    val userId: String,
    val action: String,
    val entityType: String,
    val entityId: String = "",
    val entityLabel: String = "",
    val metadata: Map<String, String> = emptyMap(),
    val createdAt: Long,
)
