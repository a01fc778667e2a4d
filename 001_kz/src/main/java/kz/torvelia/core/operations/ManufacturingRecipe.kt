/*
 * Holds one revision of a manufacturing recipe: its output product details and the materials it
 * consumes.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * The kotlinx.serialization plugin generates the serializer, so ManufacturingMaterial must be
 * serializable too.
 */
@Serializable
data class ManufacturingRecipe(
    val id: String,
    val recipeId: String,
    val revision: Int,
    val title: String,
    val instructions: String,
    val outputProductId: String,
    val outputName: String,
    val outputUnit: String,
    val outputScale: Int,
    val outputQuantity: String,
    val materials: List<ManufacturingMaterial>,
)
