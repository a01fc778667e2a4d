/*
 * Holds one exchange request with an external provider, SMARTUP by default, carrying identifiers,
 * routing fields and a payload kept as a JSON string.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Only family, entity, action and direction have no defaults and must always be given; every other
 * field falls back to a fixed string, mostly empty.
 */
@Serializable
data class OperationSmartUpExchangeRequest(
    val provider: String = "SMARTUP",
    val family: String,
    val entity: String,
    val action: String,
    val direction: String,
    val externalId: String = "",
    val optioEntityId: String = "",
    val optioEntityLabel: String = "",
    val sourceDocumentId: String = "",
    val projectCode: String = "",
    val filialId: String = "",
    val payloadFormat: String = "JSON",
    val payloadJson: String = "",
    val idempotencyKey: String = "",
)
