/*
 * Carries one salesperson-ranking analytics result as a serializable value: overall totals, the
 * ranked rows, optional details for one selected salesperson, and warning and next-action texts.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Omitting totalNetSalesTenge copies totalRevenueTenge, so revenue 500 gives net 500. generatedAt
 * has no default, so decoding input that lacks it fails.
 */
@Serializable
data class OperationAnalyticsSalespersonRankingSummaryDto(
    val status: String = "READY",
    val metadata: OperationReportMetadataDto = OperationReportMetadataDto(0L, "backend.analytics.salesperson-ranking"),
    val filters: OperationAnalyticsSalespersonRankingFiltersDto = OperationAnalyticsSalespersonRankingFiltersDto(),
    val planDate: String = "",
    val totalRevenueTenge: Long = 0,
    val totalNetSalesTenge: Long = totalRevenueTenge,
    val totalVisitFactCount: Int = 0,
    val totalVisitPlanCount: Int = 0,
    val totalSkippedVisitCount: Int = 0,
    val totalOrderCount: Int = 0,
    val totalReceiptCount: Int = 0,
    val averageConversionPercent: Double = 0.0,
    val rows: List<OperationAnalyticsSalespersonRankingDto> = emptyList(),
    val selectedDetails: OperationAnalyticsSalespersonDetailsDto? = null,
    val warnings: List<String> = emptyList(),
    val nextActions: List<String> = emptyList(),
    val generatedAt: Long
)
