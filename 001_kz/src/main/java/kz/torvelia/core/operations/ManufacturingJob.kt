/*
 * Describes a planned manufacturing job as a serializable record: warehouse, date, quantity, note,
 * recipe, planned materials and optional posting.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Date and quantity stay strings, and posting defaults to null, so input may omit it when
 * decoding.
 */
@Serializable
data class ManufacturingJob(
    val id: String,
    val warehouseId: String,
    val warehouseName: String,
    val plannedOn: String,
    val plannedQuantity: String,
    val note: String,
    val recipe: ManufacturingRecipe,
    val plannedMaterials: List<ManufacturingMaterial>,
    val posting: ManufacturingPosting? = null
)
