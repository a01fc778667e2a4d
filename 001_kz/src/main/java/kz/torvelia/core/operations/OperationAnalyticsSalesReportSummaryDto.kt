/*
 * Holds one sales analytics report summary as a kotlinx.serialization data class: totals,
 * payment-method revenue, per-dimension breakdowns, detail rows, an optional comparison, warnings
 * and next actions. Every field has a default except generatedAt, so an empty report needs only a
 * timestamp.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class OperationAnalyticsSalesReportSummaryDto(
    val status: String = "NEEDS_DATA",
    val metadata: OperationReportMetadataDto = OperationReportMetadataDto(
        source = "backend.analytics.sales-report",
    ),
    val filters: OperationAnalyticsSalesReportFiltersDto = OperationAnalyticsSalesReportFiltersDto(),
    val summary: OperationAnalyticsSalesReportKpiSummaryDto = OperationAnalyticsSalesReportKpiSummaryDto(),
    val periodFrom: String = "",
    val periodTo: String = "",
    val receiptCount: Int = 0,
    val orderCount: Int = 0,
    val totalRevenueTenge: Long = 0,
    val grossSalesTenge: Long = totalRevenueTenge,
    val netSalesTenge: Long = totalRevenueTenge,
    val returnAmountTenge: Long = 0,
    val discountTenge: Long = 0,
    val uniqueCustomerCount: Int = 0,
    val activeSalesRepresentativeCount: Int = 0,
    val itemsSoldQuantity: Double = 0.0,
    val cashRevenueTenge: Long = 0,
    val cardRevenueTenge: Long = 0,
    val kaspiRevenueTenge: Long = 0,
    @EncodeDefault val averageReceiptTenge: Long = if (receiptCount > 0) totalRevenueTenge / receiptCount else 0,
    val byDay: List<OperationAnalyticsSalesReportDayDto> = emptyList(),
    val bySalesperson: List<OperationAnalyticsSalesReportDimensionDto> = emptyList(),
    val byCustomer: List<OperationAnalyticsSalesReportDimensionDto> = emptyList(),
    val byProduct: List<OperationAnalyticsSalesReportProductDto> = emptyList(),
    val byBranch: List<OperationAnalyticsSalesReportDimensionDto> = emptyList(),
    val byWarehouse: List<OperationAnalyticsSalesReportDimensionDto> = emptyList(),
    val byPaymentMethod: List<OperationAnalyticsSalesReportDimensionDto> = emptyList(),
    val byStatus: List<OperationAnalyticsSalesReportDimensionDto> = emptyList(),
    val rows: List<OperationAnalyticsSalesReportRowDto> = emptyList(),
    val comparison: OperationAnalyticsSalesReportComparisonDto? = null,
    val warnings: List<String> = emptyList(),
    val nextActions: List<String> = emptyList(),
    val generatedAt: Long,
)
