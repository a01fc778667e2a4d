/*
 * Serializable record of one receipt payment: a method label and an integer amount.
 */
package kz.torvelia.core.receipt

import kotlinx.serialization.Serializable

@Serializable
data class RetailReceiptPayment(
    val method: String,
    val amount: Long,
)
