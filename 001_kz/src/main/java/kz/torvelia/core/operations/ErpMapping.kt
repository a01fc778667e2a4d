/*
 * Serializable record pairing an internal id with an external id for one connector and entity.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Only localRevision may be omitted; origin must always be given.
 */
@Serializable
data class ErpMapping(
    val connectorId: String, val entity: String, val internalId: String,
    val externalId: String, val localRevision: String? = null, val origin: String,
)
