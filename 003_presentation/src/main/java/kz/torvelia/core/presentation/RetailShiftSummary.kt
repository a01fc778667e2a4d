/*
 * Holds totals for one cashier shift, with every money amount stored as whole tenge in a Long.
 */
package kz.torvelia.core.presentation

data class RetailShiftSummary(
    val receiptCount: Int,
    val paidReceiptCount: Int,
    val cancelledReceiptCount: Int,
    val revenueTenge: Long,
    val cashTenge: Long,
    val cardTenge: Long,
    val kaspiTenge: Long,
    val averageReceiptTenge: Long,
    val cashierCount: Int,
)
