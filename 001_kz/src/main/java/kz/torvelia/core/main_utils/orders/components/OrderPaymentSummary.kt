/*
 * Holds billed, paid and remaining tenge amounts and a loaded-payment count.
 */
package kz.torvelia.core.main_utils.orders.components

private data class OrderPaymentSummary(
    val billedTenge: Long,
    val paidTenge: Long,
    val remainingTenge: Long,
    val loadedPayments: Int
)
