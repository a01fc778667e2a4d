/*
 * Serializable record of one delivery attempt for a fulfillment.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Omitted failure fields decode as empty strings.
 */
@Serializable
data class OperationDeliveryAttemptDto(
    val id: String,
    val fulfillmentId: String,
    val outcome: String,
    val failureCode: String = "",
    val failureReason: String = "",
    val attemptedAt: Long
)
