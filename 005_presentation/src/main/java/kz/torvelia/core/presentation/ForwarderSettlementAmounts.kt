/*
 * Holds a document's settled tenge totals and payment status.
 */
package kz.torvelia.core.presentation

data class ForwarderSettlementAmounts(
    val netAmountTenge: Long,
    val netPaidAmountTenge: Long,
    val outstandingAmountTenge: Long,
    val creditAmountTenge: Long,
    val paymentStatus: String,
) {
    /**
     * Zero or negative outstanding means nothing to collect.
     */
    val canCollect: Boolean get() = outstandingAmountTenge > 0L
}
