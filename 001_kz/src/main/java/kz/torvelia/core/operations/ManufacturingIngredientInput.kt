/*
 * Serializable input giving a product, its quantity as text, and optional packaging.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Input without packagingId still decodes, using its null default.
 */
@Serializable
data class ManufacturingIngredientInput(
    val productId: String,
    val quantity: String,
    val packagingId: String? = null,
)
