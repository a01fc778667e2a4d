/*
 * Records an order's billed, paid and remaining tenge amounts along with its payment state.
 */
package kz.torvelia.core.main_utils.orders.components

internal data class OrderPaymentAllocation(
    val orderId: String,
    val billedTenge: Long,
    val paidTenge: Long,
    val remainingTenge: Long,
    val state: OrderPaymentState,
)
