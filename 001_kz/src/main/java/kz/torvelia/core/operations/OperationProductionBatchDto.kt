/*
 * Holds one production batch as a serializable record, covering its recipe and warehouse, planned
 * schedule, output product, costs in tenge, expected versus actual raw usage, scrap, quality
 * checks and links to related documents.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * When rawDiscrepancyQuantity is absent, it defaults to actual minus expected raw quantity, so
 * expected 10.0 and actual 12.5 give 2.5. A value supplied on construction or decoding is kept
 * unchanged, even if it disagrees with that difference.
 */
@Serializable
data class OperationProductionBatchDto(
    val id: String,
    val organizationId: String,
    val recipeId: String,
    val recipeName: String,
    val warehouseId: String,
    val warehouseName: String,
    val productionOrderNumber: String = "",
    val plannedStartDate: String = "",
    val dueDate: String = "",
    val productionLine: String = "",
    val shiftName: String = "",
    val outputProductId: String,
    val outputProductName: String,
    val outputQuantity: Double,
    val batchNumber: String = "",
    val expiryDate: String = "",
    val unitCostTenge: Long = 0,
    val totalCostTenge: Long = 0,
    val expectedRawQuantity: Double = 0.0,
    val actualRawQuantity: Double = 0.0,
    val rawDiscrepancyQuantity: Double = actualRawQuantity - expectedRawQuantity,
    val hasSemiFinishedInputs: Boolean = false,
    val scrapQuantity: Double = 0.0,
    val scrapReason: String = "",
    val scrapWriteOffDocumentId: String? = null,
    val qualityChecklist: List<OperationProductionQualityCheckDto> = emptyList(),
    val qualityStatus: String = "PENDING",
    val status: String,
    val rawWriteOffDocumentId: String? = null,
    val finishedGoodsDocumentId: String? = null,
    val comment: String = "",
    val createdAt: Long
)
