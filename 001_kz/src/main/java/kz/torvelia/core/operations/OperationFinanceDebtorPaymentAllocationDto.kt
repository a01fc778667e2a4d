/*
 * Holds one debtor payment, the part of it allocated to a customer document, and any remaining
 * overpayment, as a serializable record with no logic.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding succeeds when input omits fields.
 */
@Serializable
data class OperationFinanceDebtorPaymentAllocationDto(
    val paymentId: String = "",
    val paymentNumber: String = "",
    val paymentDate: String = "",
    val paymentAmountTenge: Long = 0,
    val allocatedAmountTenge: Long = 0,
    val allocatedToCustomerId: String = "",
    val allocatedToCustomerName: String = "",
    val allocatedToDocumentId: String = "",
    val allocatedToDocumentNumber: String = "",
    val remainingOverpaymentTenge: Long = 0,
    val paymentMethod: String = "",
    val sourceReference: String = "",
    val warnings: List<String> = emptyList(),
)
