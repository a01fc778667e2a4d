/*
 * Holds one serializable ingredient line of a production recipe, with its planned, actual and
 * discrepancy quantities.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Defaults build on each other in declaration order: planned and actual copy quantity, and
 * discrepancy is actual minus planned (planned 5, actual 4 gives -1).
 */
@Serializable
data class OperationProductionRecipeItemDto(
    val id: String = "",
    val rawProductId: String,
    val rawProductName: String,
    val quantity: Double,
    val unit: String = "шт",
    val plannedQuantity: Double = quantity,
    val actualQuantity: Double = quantity,
    val discrepancyQuantity: Double = actualQuantity - plannedQuantity,
    val isSemiFinished: Boolean = false,
)
