/*
 * Bundles four role dashboards (executive, retail, distributor, manufacturer) with ranked,
 * predicted and reported analytics lists into one serializable summary. Every section is
 * independent, so any part can be filled or left out without affecting the others.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so OperationAnalyticsSummaryDto() yields a summary of no-argument
 * dashboards and empty lists. When decoding, a payload that lacks any key gets that default for
 * that section instead of failing.
 */
@Serializable
data class OperationAnalyticsSummaryDto(
    val executive: OperationAnalyticsExecutiveDashboardDto = OperationAnalyticsExecutiveDashboardDto(),
    val retail: OperationAnalyticsRetailDashboardDto = OperationAnalyticsRetailDashboardDto(),
    val distributor: OperationAnalyticsDistributorDashboardDto = OperationAnalyticsDistributorDashboardDto(),
    val manufacturer: OperationAnalyticsManufacturerDashboardDto = OperationAnalyticsManufacturerDashboardDto(),
    val abc: List<OperationAnalyticsAbcSkuDto> = emptyList(),
    val deadStock: List<OperationAnalyticsDeadStockDto> = emptyList(),
    val stockCoverage: List<OperationAnalyticsStockCoverageDto> = emptyList(),
    val customerActivity: List<OperationCustomerActivityDto> = emptyList(),
    val salespersonRanking: List<OperationAnalyticsSalespersonRankingDto> = emptyList(),
    val promotionReport: List<OperationAnalyticsPromotionReportDto> = emptyList(),
    val aiAssistant: List<OperationAnalyticsAiInsightDto> = emptyList(),
    val purchaseRecommendations: List<OperationAnalyticsPurchaseRecommendationDto> = emptyList(),
    val customerRiskPredictions: List<OperationAnalyticsCustomerRiskPredictionDto> = emptyList(),
    val anomalies: List<OperationAnalyticsAnomalyDto> = emptyList(),
    val naturalLanguageReports: List<OperationAnalyticsNaturalLanguageReportDto> = emptyList(),
)
