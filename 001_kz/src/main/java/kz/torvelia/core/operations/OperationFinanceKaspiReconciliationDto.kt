/*
 * Pairs a receipt with a payment, holding expected, paid and difference amounts in tenge plus a
 * status.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Defaults let decoding fill absent keys; status becomes MISSING_PAYMENT.
 */
@Serializable
data class OperationFinanceKaspiReconciliationDto(
    val receiptId: String = "",
    val receiptNumber: String = "",
    val paymentId: String = "",
    val externalId: String = "",
    val expectedAmountTenge: Long = 0,
    val paidAmountTenge: Long = 0,
    val differenceTenge: Long = 0,
    val status: String = "MISSING_PAYMENT",
)
