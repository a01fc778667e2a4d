/*
 * Carries a serializable production-planning summary: a status, recipe, batch, line, shift and
 * quality counts, scrap and raw discrepancy quantities, suggested next actions, and a generation
 * time.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Only status and generatedAt lack defaults, so both must be present when decoding; any missing
 * count decodes as zero and a missing nextActions as empty.
 */
@Serializable
data class OperationProductionPlanningSummaryDto(
    val status: String,
    val recipeCount: Int = 0,
    val activeRecipeCount: Int = 0,
    val batchCount: Int = 0,
    val plannedBatchCount: Int = 0,
    val completedBatchCount: Int = 0,
    val scheduledBatchCount: Int = 0,
    val productionLineCount: Int = 0,
    val shiftCount: Int = 0,
    val qualityFailedCount: Int = 0,
    val qualityPassedCount: Int = 0,
    val missingQualityCount: Int = 0,
    val scrapQuantity: Double = 0.0,
    val rawDiscrepancyQuantity: Double = 0.0,
    val semiFinishedBatchCount: Int = 0,
    val nextActions: List<String> = emptyList(),
    val generatedAt: Long
)
