/*
 * Serializable snapshot of executive dashboard totals: tenge amounts and counts, all defaulting to
 * zero.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Keys missing on decode take these defaults; gross margin alone defaults to null rather than
 * zero.
 */
@Serializable
data class OperationAnalyticsExecutiveDashboardDto(
    val revenueTenge: Long = 0,
    val grossMarginTenge: Long? = null,
    val stockValueTenge: Long = 0,
    val customerCount: Int = 0,
    val outstandingDebtTenge: Long = 0,
    val overdueDebtTenge: Long = 0,
    val lowStockSkuCount: Int = 0,
)
