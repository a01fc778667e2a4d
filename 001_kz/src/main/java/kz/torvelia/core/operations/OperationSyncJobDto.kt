package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Обобщённое задание обмена с внешней системой учёта/данных.
 */
@Serializable
data class OperationSyncJobDto(
    val id: String,
    val organizationId: String,
    val provider: String,
    val family: String,
    val entity: String,
    val action: String,
    val direction: String,
    val status: String,
    val idempotencyKey: String,
    val externalId: String = "",
    val optioEntityId: String = "",
    val projectCode: String = "",
    val filialId: String = "",
    val payloadFormat: String = "JSON",
    val payloadHash: String = "",
    val recordsAccepted: Int = 0,
    val recordsRejected: Int = 0,
    val message: String = "",
    val retryCount: Int = 0,
    val maxRetries: Int = 3,
    val nextRetryAt: Long? = null,
    val deadLetterReason: String = "",
    val failedPayloadJson: String = "",
    val createdAt: Long,
    val startedAt: Long? = null,
    val finishedAt: Long? = null
)
