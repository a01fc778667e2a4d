/*
 * Holds one delivery attempt on a document's fulfillment, plus its idempotency key; failure code
 * and reason default to empty.
 */
package kz.torvelia.core.presentation

import kz.torvelia.core.operations.OperationDeliveryFulfillmentDto

data class ForwarderDeliveryAttemptDraft(
    val documentId: String,
    val documentNumber: String,
    val fulfillment: OperationDeliveryFulfillmentDto,
    val outcome: String,
    val idempotencyKey: String,
    val failureCode: String = "",
    val failureReason: String = "",
)
