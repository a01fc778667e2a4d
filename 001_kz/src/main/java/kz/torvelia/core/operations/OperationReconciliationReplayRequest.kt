/*
 * Serializable request to replay a reconciliation by idempotency key and reason; actor defaults to
 * empty and manual review to off.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class OperationReconciliationReplayRequest(
    val idempotencyKey: String,
    val reason: String,
    val actor: String = "",
    val forceManualReview: Boolean = false
)
