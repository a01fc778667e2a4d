/*
 * Serializable input line for a retail quote: a product and a possibly fractional quantity.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class OperationRetailQuoteItem(
    val productId: String,
    val quantity: Double,
    val priceOverride: OperationPosLinePriceOverride? = null,
)
