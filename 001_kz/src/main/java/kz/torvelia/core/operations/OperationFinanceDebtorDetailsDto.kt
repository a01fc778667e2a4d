/*
 * Serializable payload for one debtor's finance details, joining the customer receivable with its
 * documents, payment allocations, report metadata and warnings.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Every field except generatedAt has a default, so decoding fills in missing keys, and only
 * generatedAt must be supplied.
 */
@Serializable
data class OperationFinanceDebtorDetailsDto(
    val status: String = "READY",
    val customer: OperationFinanceReceivableDto = OperationFinanceReceivableDto(),
    val documents: List<OperationFinanceDebtorDocumentDto> = emptyList(),
    val payments: List<OperationFinanceDebtorPaymentAllocationDto> = emptyList(),
    val metadata: OperationReportMetadataDto = OperationReportMetadataDto(source = "backend.finance.debtors.details"),
    val warnings: List<String> = emptyList(),
    val generatedAt: Long,
)
