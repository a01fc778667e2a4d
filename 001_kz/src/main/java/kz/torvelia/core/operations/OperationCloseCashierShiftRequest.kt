/*
 * Serializable payload holding a Long closing cash amount and a required idempotencyKey.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class OperationCloseCashierShiftRequest(
    val closingCashTenge: Long,
    val idempotencyKey: String
)
