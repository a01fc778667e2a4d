/*
 * Holds a finance debtors report as one serializable value: overall totals and counts, per-debtor
 * receivable rows, overdue alerts and suggested next actions.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Every property except generatedAt has a default, so generatedAt must be given when the object is
 * built, and it must be present when decoding; any other field missing from the input takes its
 * default.
 */
@Serializable
data class OperationFinanceDebtorsReportDto(
    val status: String = "READY",
    val metadata: OperationReportMetadataDto = OperationReportMetadataDto(),
    val filters: OperationDebtorsReportFiltersDto = OperationDebtorsReportFiltersDto(),
    val summary: OperationDebtorsReportSummaryDto = OperationDebtorsReportSummaryDto(),
    val debtorCount: Int = 0,
    val overdueDebtorCount: Int = 0,
    val totalSalesTenge: Long = 0L,
    val totalPaidTenge: Long = 0L,
    val totalOutstandingDebtTenge: Long = 0L,
    val totalOverdueDebtTenge: Long = 0L,
    val oldestUnpaidDocumentDate: String = "",
    val rows: List<OperationFinanceReceivableDto> = emptyList(),
    val overdueAlerts: List<OperationFinanceOverdueAlertDto> = emptyList(),
    val nextActions: List<String> = emptyList(),
    val generatedAt: Long,
)
