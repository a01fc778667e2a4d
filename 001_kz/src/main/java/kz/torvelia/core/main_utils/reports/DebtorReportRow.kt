/*
 * One debtor row per counterparty; debt is sales minus paid, floored at zero, so sales 500 and
 * paid 700 give 0.
 */
package kz.torvelia.core.main_utils.reports

internal data class DebtorReportRow(
    val counterpartyName: String,
    val salesTenge: Long,
    val paidTenge: Long,
    val documentCount: Int,
) {
    // Overpayments never show up as negative debt.
    val debtTenge: Long = (salesTenge - paidTenge).coerceAtLeast(0L)
}
