/*
 * Holds a delivery attempt's outcome and optional failure details for serialization.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Decoding requires only outcome; omitted fields default to empty strings.
 */
@Serializable
data class OperationRecordDeliveryAttemptRequest(
    val idempotencyKey: String = "",
    val outcome: String,
    val failureCode: String = "",
    val failureReason: String = "",
)
