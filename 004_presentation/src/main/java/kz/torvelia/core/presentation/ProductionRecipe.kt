/*
 * Describes one production recipe: the output product, its quantity and unit, and the material
 * lines it consumes.
 */
package kz.torvelia.core.presentation

data class ProductionRecipe(
    val id: String,
    val name: String,
    val outputSku: String,
    val outputName: String,
    val outputQuantity: Double,
    val outputUnit: String,
    val lines: List<RecipeLine>,
    val outputProductId: String? = null,
)
