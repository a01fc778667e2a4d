/*
 * Holds one incoming integration webhook event as a serializable value; only eventType and entity
 * must be supplied, and every other field falls back to its default.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * When decoding, missing fields take these defaults, so receivedAt stays null and the key, ID and
 * signature strings stay empty unless the sender sets them.
 */
@Serializable
data class OperationReceiveIntegrationWebhookRequest(
    val provider: String = "WEBHOOK",
    val eventType: String,
    val entity: String,
    val action: String = "UPSERT",
    val externalId: String = "",
    val projectCode: String = "",
    val filialId: String = "",
    val payloadFormat: String = "JSON",
    val payloadJson: String = "{}",
    val idempotencyKey: String = "",
    val signature: String = "",
    val receivedAt: Long? = null
)
