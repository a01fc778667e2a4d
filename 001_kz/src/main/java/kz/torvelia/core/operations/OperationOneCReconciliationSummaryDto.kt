/*
 * Carries six integer counts making up one reconciliation summary.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Every count defaults to zero, so fields missing from decoded input read as zero.
 */
@Serializable
data class OperationOneCReconciliationSummaryDto(
    val mappedEntityCount: Int = 0,
    val stockBalanceCount: Int = 0,
    val exportDocumentCount: Int = 0,
    val syncJobCount: Int = 0,
    val mismatchCount: Int = 0,
    val blockedJobCount: Int = 0,
)
