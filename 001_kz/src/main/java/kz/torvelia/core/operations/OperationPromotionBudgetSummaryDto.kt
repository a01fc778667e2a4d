/*
 * Carries a serializable snapshot of promotion budget totals, counts, expected uplift, average ROI
 * and per-promotion reports.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Only status and generatedAt are required, and remainingBudgetTenge defaults to total minus
 * estimated budget, so a total of 1000 and an estimate of 1200 give -200 unless the value is
 * supplied.
 */
@Serializable
data class OperationPromotionBudgetSummaryDto(
    val status: String,
    val activePromotionCount: Int = 0,
    val draftPromotionCount: Int = 0,
    val totalBudgetTenge: Long = 0,
    val estimatedBudgetTenge: Long = 0,
    val remainingBudgetTenge: Long = totalBudgetTenge - estimatedBudgetTenge,
    val overBudgetCount: Int = 0,
    val noBudgetCount: Int = 0,
    val expectedUpliftTenge: Long = 0,
    val averageRoiPercent: Double = 0.0,
    val reports: List<OperationAnalyticsPromotionReportDto> = emptyList(),
    val generatedAt: Long,
)
