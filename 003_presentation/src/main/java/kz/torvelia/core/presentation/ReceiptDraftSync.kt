/*
 * Reconciles the stored receipt draft against the current product list and reports the outcome as
 * one user message. Products are first re-priced for the draft's priceMode, and the catalog counts
 * as authoritative only when neither products nor the cashier shift are loading.
 */
package kz.torvelia.core.presentation

internal fun RetailPosDraftState.syncReceiptDraft(
    products: List<RetailProduct>,
    productsLoading: () -> Boolean,
    cashierShiftLoading: () -> Boolean,
    retailMessage: (String) -> Unit,
) {
    val displayedProducts = products.map { product -> product.forRetailPriceMode(priceMode) }
    val restoreSummary = reconcileProducts(
        products = displayedProducts,
        catalogReady = !productsLoading() && !cashierShiftLoading(),
    )
    // No message is sent until reconciliation is ready, or when nothing was restored and no
    // warnings exist.
    if (!restoreSummary.ready || (!restoreSummary.restoredFromStorage && !restoreSummary.hasWarnings)) return
    retailMessage(
        buildString {
            // The message opens with a restored-line count or a catalog-update notice. Each
            // nonzero counter then appends a space-separated sentence. For example, 2 changed
            // prices and 1 unavailable product add two sentences.
            if (restoreSummary.restoredFromStorage) {
                append(retailUiText(RetailUiText.ReceiptDraftRestored, args = *arrayOf("count" to restoreSummary.restoredLineCount)))
            } else {
                append(retailUiText(RetailUiText.ReceiptDraftCatalogUpdated))
            }
            if (restoreSummary.changedPriceCount > 0) {
                append(" ")
                append(retailUiText(RetailUiText.ReceiptDraftPricesChanged, args = *arrayOf("count" to restoreSummary.changedPriceCount)))
            }
            if (restoreSummary.insufficientStockCount > 0) {
                append(" ")
                append(retailUiText(RetailUiText.ReceiptDraftInsufficientStock, args = *arrayOf("count" to restoreSummary.insufficientStockCount)))
            }
            if (restoreSummary.unavailableProductCount > 0) {
                append(" ")
                append(retailUiText(RetailUiText.ReceiptDraftUnavailableProducts, args = *arrayOf("count" to restoreSummary.unavailableProductCount)))
            }
        },
    )
}
