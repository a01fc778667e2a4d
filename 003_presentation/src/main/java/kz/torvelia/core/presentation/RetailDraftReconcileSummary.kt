/*
 * Summarizes restoring a draft: counts of restored, repriced, unavailable and understocked lines,
 * plus storage origin and readiness flags.
 */
package kz.torvelia.core.presentation

data class RetailDraftReconcileSummary(
    val restoredLineCount: Int = 0,
    val changedPriceCount: Int = 0,
    val unavailableProductCount: Int = 0,
    val insufficientStockCount: Int = 0,
    val restoredFromStorage: Boolean = false,
    val ready: Boolean = true
) {
    /**
     * Restored lines alone raise no warning; any price, availability or stock problem does.
     */
    val hasWarnings: Boolean
        get() = changedPriceCount > 0 || unavailableProductCount > 0 || insufficientStockCount > 0
}
