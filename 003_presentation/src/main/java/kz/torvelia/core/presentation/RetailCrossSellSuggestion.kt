/*
 * Bundles a suggested product with a score and reason.
 */
package kz.torvelia.core.presentation

internal data class RetailCrossSellSuggestion(
    val product: RetailProduct,
    val score: Double,
    val reason: String
)
