/*
 * Holds one salesperson's row in an operations analytics ranking: money figures in tenge, visit
 * and order counts, plan completion and rank, serialized with kotlinx.serialization.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * If netSalesTenge or salesFactTenge is absent, each takes revenueTenge, so input with only
 * revenueTenge 5000 gives all three as 5000.
 */
@Serializable
data class OperationAnalyticsSalespersonRankingDto(
    val salespersonId: String = "",
    val salespersonName: String = "",
    val revenueTenge: Long = 0L,
    val netSalesTenge: Long = revenueTenge,
    val receiptCount: Int = 0,
    val visitFactCount: Int = 0,
    val plannedVisitCount: Int = 0,
    val skippedVisitCount: Int = 0,
    val orderCount: Int = 0,
    val averageOrderValueTenge: Long = 0L,
    val uniqueCustomerCount: Int = 0,
    val salesPlanTenge: Long = 0L,
    val salesFactTenge: Long = revenueTenge,
    val planCompletionPercent: Double = 0.0,
    val debtCreatedTenge: Long = 0L,
    val returnsTenge: Long = 0L,
    val warningFlags: List<String> = emptyList(),
    val conversionPercent: Double = 0.0,
    val rank: Int = 0
)
