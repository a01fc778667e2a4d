/*
 * Gathers an operation's finance data into one kotlinx.serialization value: several lists of
 * records, such as receivables, invoices and alerts, plus a single profit-and-loss object and a
 * single tax-profile object.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so the class can be built with no arguments, and a payload that
 * lacks a field decodes to an empty list or a default object instead of failing.
 */
@Serializable
data class OperationFinanceSummaryDto(
    val receivables: List<OperationFinanceReceivableDto> = emptyList(),
    val paymentAllocations: List<OperationFinancePaymentAllocationDto> = emptyList(),
    val kaspiReconciliation: List<OperationFinanceKaspiReconciliationDto> = emptyList(),
    val cashShiftReports: List<OperationFinanceCashShiftReportDto> = emptyList(),
    val profitLoss: OperationFinanceProfitLossLightDto = OperationFinanceProfitLossLightDto(),
    val invoices: List<OperationFinanceInvoiceDocumentDto> = emptyList(),
    val paymentTerms: List<OperationFinancePaymentTermDto> = emptyList(),
    val overdueAlerts: List<OperationFinanceOverdueAlertDto> = emptyList(),
    val commissions: List<OperationFinanceCommissionDto> = emptyList(),
    val taxProfile: OperationFinanceTaxProfileDto = OperationFinanceTaxProfileDto(),
)
