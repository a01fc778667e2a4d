/*
 * Display data for a pending sale: total, payment method, cashier, reference.
 */
package kz.torvelia.core.presentation

data class RetailPendingSalePresentation(
    val amountTenge: Long,
    val paymentMethod: String,
    val cashierName: String,
    val operationReference: String,
)
