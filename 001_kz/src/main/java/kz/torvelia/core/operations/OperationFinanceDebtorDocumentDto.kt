/*
 * Holds one debtor document's dates, amounts in tenge, overdue days, aging bucket, status and
 * warnings as a serializable record.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding tolerates absent keys; currency then falls back to KZT.
 */
@Serializable
data class OperationFinanceDebtorDocumentDto(
    val documentId: String = "",
    val documentNumber: String = "",
    val documentDate: String = "",
    val dueDate: String = "",
    val originalAmountTenge: Long = 0L,
    val paidAmountTenge: Long = 0L,
    val unpaidAmountTenge: Long = 0L,
    val overdueDays: Int = 0,
    val agingBucket: String = "",
    val status: String = "",
    val currency: String = "KZT",
    val warnings: List<String> = emptyList()
)
