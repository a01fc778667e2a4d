/*
 * Header values for a return: the receipt number and an amount in tenge held as a whole-number
 * Long.
 */
package kz.torvelia.core.presentation

data class RetailReturnHeaderPresentation(
    val receiptNumber: String,
    val amountTenge: Long
)
