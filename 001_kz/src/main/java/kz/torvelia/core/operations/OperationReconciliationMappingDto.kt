/*
 * Serializable record pairing an entity's optioId with its externalId for one provider, plus sync
 * status.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so missing keys decode as empty strings and lastSyncedAt as null.
 */
@Serializable
data class OperationReconciliationMappingDto(
    val provider: String = "",
    val entityType: String = "",
    val optioId: String = "",
    val externalId: String = "",
    val status: String = "",
    val lastSyncedAt: Long? = null,
)
