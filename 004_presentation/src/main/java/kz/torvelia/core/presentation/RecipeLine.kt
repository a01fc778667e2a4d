/*
 * One recipe input: a material, its quantity and unit, with an optional product id.
 */
package kz.torvelia.core.presentation

data class RecipeLine(
    val materialSku: String,
    val materialName: String,
    val quantity: Double,
    val unit: String,
    val materialProductId: String? = null,
)
