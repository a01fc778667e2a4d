package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * recipeId and baseVersionId default to null, so serialized input may omit them, while every other
 * field must be present when decoding.
 */
@Serializable
data class PublishManufacturingRecipe(
    val recipeId: String? = null,
    val baseVersionId: String? = null,
    val title: String,
    val instructions: String,
    val outputProductId: String,
    val outputQuantity: String,
    val materials: List<ManufacturingIngredientInput>
)
