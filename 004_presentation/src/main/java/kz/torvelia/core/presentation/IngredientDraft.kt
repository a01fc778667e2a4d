/*
 * Pairs a catalog item with a quantity kept as raw text and an optional package id.
 */
package kz.torvelia.core.presentation

import kz.torvelia.core.operations.ManufacturingCatalogItem

private data class IngredientDraft(
    val product: ManufacturingCatalogItem,
    val quantity: String,
    val packageId: String?
)
