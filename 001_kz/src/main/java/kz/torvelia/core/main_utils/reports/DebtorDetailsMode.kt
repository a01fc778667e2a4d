/*
 * Lists the debtor detail views, each carrying the title shown for it.
 */
package kz.torvelia.core.main_utils.reports

internal enum class DebtorDetailsMode(val title: String) {
    Customer("Клиент"),
    Documents("Документы"),
    Payments("Оплаты"),
}
