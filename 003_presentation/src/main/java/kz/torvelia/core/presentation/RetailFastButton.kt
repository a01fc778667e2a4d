/*
 * Pairs a product with a sold quantity and a text reason.
 */
package kz.torvelia.core.presentation

internal data class RetailFastButton(
    val product: RetailProduct,
    val soldQuantity: Double,
    val reason: String
)
