/*
 * Maps an external provider's entity id to an internal entity for one organization, with sync and
 * audit timestamps.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * When decoding, a missing label, source document or status takes its default value; every other
 * field must be present.
 */
@Serializable
data class OperationExternalIdMappingDto(
    val id: String,
    val organizationId: String,
    val provider: String,
    val entityType: String,
    val externalId: String,
    val optioEntityId: String,
    val optioEntityLabel: String = "",
    val sourceDocumentId: String = "",
    val status: String = "ACTIVE",
    val lastSyncedAt: Long,
    val createdAt: Long,
    val updatedAt: Long
)
