/*
 * Serializable record tying a payment to a receipt and counterparty, carrying a Long tenge amount
 * and a status.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding fills in any absent key.
 */
@Serializable
data class OperationFinancePaymentAllocationDto(
    val paymentId: String = "",
    val paymentNumber: String = "",
    val receiptId: String = "",
    val receiptNumber: String = "",
    val counterpartyId: String = "",
    val counterpartyName: String = "",
    val amountTenge: Long = 0,
    val status: String = "ALLOCATED",
)
