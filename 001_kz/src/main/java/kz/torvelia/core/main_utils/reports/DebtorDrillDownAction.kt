/*
 * Names the drill-down actions that a debtor report entry can offer.
 */
package kz.torvelia.core.main_utils.reports

enum class DebtorDrillDownAction {
    OpenCustomer,
    OpenDocuments,
    OpenPayments,
    OpenOldestDocument,
}
