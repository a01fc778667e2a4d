/*
 * Holds the input for creating a production batch from a recipe, with no logic of its own.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Only recipeId and outputQuantity lack defaults, so decoding requires them; omitted fields become
 * empty strings, zero scrap, no checklist entries or status COMPLETED, and warehouseId becomes
 * null.
 */
@Serializable
data class OperationCreateProductionBatchRequest(
    val recipeId: String,
    val idempotencyKey: String = "",
    val warehouseId: String? = null,
    val warehouseName: String = "",
    val productionOrderNumber: String = "",
    val plannedStartDate: String = "",
    val dueDate: String = "",
    val productionLine: String = "",
    val shiftName: String = "",
    val outputQuantity: Double,
    val batchNumber: String = "",
    val expiryDate: String = "",
    val scrapQuantity: Double = 0.0,
    val scrapReason: String = "",
    val qualityChecklist: List<OperationProductionQualityCheckDto> = emptyList(),
    val status: String = "COMPLETED",
    val comment: String = "",
)
