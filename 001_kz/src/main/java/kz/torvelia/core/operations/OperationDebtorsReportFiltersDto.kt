/*
 * Holds the filter settings for a debtors report as a serializable value.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding still succeeds when input omits fields; limit falls back
 * to 100.
 */
@Serializable
data class OperationDebtorsReportFiltersDto(
    val periodFrom: String = "",
    val periodTo: String = "",
    val branchId: String = "",
    val customerId: String = "",
    val responsibleSalesRep: String = "",
    val overdueOnly: Boolean = false,
    val creditLimitExceededOnly: Boolean = false,
    val agingBucket: String = "",
    val limit: Int = 100,
)
