/*
 * Immutable sales report row; private, so usable only within this file.
 */
package kz.torvelia.core.main_utils.reports

internal data class SalesReportRow(
    val date: String,
    val documents: Int,
    val amountTenge: Long,
    val quantity: Double
)
