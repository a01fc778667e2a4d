/*
 * Serializable record linking a provider's external ID and entity type to an internal entity ID.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Input may omit label, source document and status, which then default to empty strings and
 * ACTIVE.
 */
@Serializable
data class OperationUpsertExternalIdMappingRequest(
    val provider: String,
    val entityType: String,
    val externalId: String,
    val optioEntityId: String,
    val optioEntityLabel: String = "",
    val sourceDocumentId: String = "",
    val status: String = "ACTIVE"
)
