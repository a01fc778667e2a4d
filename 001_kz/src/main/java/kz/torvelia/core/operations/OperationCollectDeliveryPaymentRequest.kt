/*
 * Serializable payload where only amountTenge is required; omitted fields default to "CASH" or
 * empty strings.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class OperationCollectDeliveryPaymentRequest(
    val amountTenge: Long,
    val paymentMethod: String = "CASH",
    val idempotencyKey: String = "",
    val comment: String = ""
)
