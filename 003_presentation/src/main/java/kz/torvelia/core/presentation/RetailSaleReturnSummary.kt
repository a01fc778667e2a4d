/*
 * Holds a return badge kind, its label, a document count and a tenge amount.
 */
package kz.torvelia.core.presentation

data class RetailSaleReturnSummary(
    val kind: RetailReturnBadgeKind,
    val label: String,
    val documentCount: Int,
    val amountTenge: Long,
)
