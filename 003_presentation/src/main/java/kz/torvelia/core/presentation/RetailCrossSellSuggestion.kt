/*
 * Bundles a suggested product with a score and reason; visible only inside this file.
 */
package kz.torvelia.core.presentation

private data class RetailCrossSellSuggestion(
    val product: RetailProduct,
    val score: Double,
    val reason: String
)
