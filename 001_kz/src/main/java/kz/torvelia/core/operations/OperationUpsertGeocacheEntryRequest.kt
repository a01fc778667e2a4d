/*
 * Serializable request record where only normalizedAddress, latitude and longitude are required;
 * id defaults to null and metadataJson to an empty JSON object.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * When decoding, absent properties take these defaults, so only a missing required field causes
 * failure.
 */
@Serializable
data class OperationUpsertGeocacheEntryRequest(
    val id: String? = null,
    val normalizedAddress: String,
    val displayAddress: String = "",
    val latitude: Double,
    val longitude: Double,
    val provider: String = "",
    val confidence: Double = 0.0,
    val sourceEntityType: String = "",
    val sourceEntityId: String = "",
    val metadataJson: String = "{}"
)
