/*
 * One employee's planned, done and skipped visits, order count and order amount in whole tenge.
 */
package kz.torvelia.core.main_utils.reports

internal data class SalesRepRankingRow(
    val employeeName: String,
    val plannedVisits: Int,
    val doneVisits: Int,
    val skippedVisits: Int,
    val orderCount: Int,
    val orderAmountTenge: Long,
)
