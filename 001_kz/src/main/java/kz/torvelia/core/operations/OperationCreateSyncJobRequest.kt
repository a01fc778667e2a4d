/*
 * Holds the fields of a request to create a sync job as a plain data class that
 * kotlinx.serialization can encode and decode.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Only provider, family, entity, action and direction must be present when decoding, and the rest
 * fall back to their defaults, so an omitted status reads QUEUED with retryCount 0, maxRetries 3
 * and nextRetryAt null.
 */
@Serializable
data class OperationCreateSyncJobRequest(
    val provider: String,
    val family: String,
    val entity: String,
    val action: String,
    val direction: String,
    val idempotencyKey: String = "",
    val externalId: String = "",
    val optioEntityId: String = "",
    val projectCode: String = "",
    val filialId: String = "",
    val payloadFormat: String = "JSON",
    val payloadJson: String = "",
    val message: String = "",
    val status: String = "QUEUED",
    val retryCount: Int = 0,
    val maxRetries: Int = 3,
    val nextRetryAt: Long? = null,
    val deadLetterReason: String = "",
)
