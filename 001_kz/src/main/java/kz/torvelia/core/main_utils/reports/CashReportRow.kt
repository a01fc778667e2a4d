/*
 * One cash report row: a date's cash and non-cash tenge totals and its document count.
 */
package kz.torvelia.core.main_utils.reports

internal data class CashReportRow(
    val date: String,
    val cashInTenge: Long,
    val nonCashTenge: Long,
    val documentCount: Int,
)
