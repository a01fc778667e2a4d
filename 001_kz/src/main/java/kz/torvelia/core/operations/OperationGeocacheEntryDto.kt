/*
 * A serializable record that pairs an organization's normalized address with latitude and
 * longitude, plus optional provider, confidence, source entity and metadata details.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Decoding requires id, organizationId, normalizedAddress, latitude and longitude; any other
 * missing field takes its default, such as "{}" for metadataJson and 0 for timestamps.
 */
@Serializable
data class OperationGeocacheEntryDto(
    val id: String,
    val organizationId: String,
    val normalizedAddress: String,
    val displayAddress: String = "",
    val latitude: Double,
    val longitude: Double,
    val provider: String = "",
    val confidence: Double = 0.0,
    val sourceEntityType: String = "",
    val sourceEntityId: String = "",
    val metadataJson: String = "{}",
    val updatedAt: Long = 0L,
    val createdAt: Long = 0L,
)
