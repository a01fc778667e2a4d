/*
 * Serializable pairing of a payment method string with the amount paid through it, in tenge.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class OperationSalesPaymentPartDto(
    val paymentMethod: String,
    val amountTenge: Long,
)
