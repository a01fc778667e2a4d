/*
 * Maps key presses in the product search field to actions, and works out which products are shown
 * and which can still be added to the cart.
 */
package kz.torvelia.core.presentation

import androidx.compose.ui.input.key.Key

fun retailSearchKeyAction(
    key: Key,
    query: String,
    keyboardSelectionActive: Boolean,
    allowHighlightedSelection: Boolean
): RetailSearchKeyAction =
    when (key) {
        // Enter adds the highlighted product only when highlighting is allowed and active. In
        // every other case it submits the query.
        Key.Enter, Key.NumPadEnter -> if (allowHighlightedSelection && keyboardSelectionActive) RetailSearchKeyAction.ADD_HIGHLIGHTED_PRODUCT else RetailSearchKeyAction.SUBMIT_QUERY
        // Tab submits only a non-blank query with no active highlight.
        Key.Tab -> if (query.isNotBlank() && !keyboardSelectionActive) RetailSearchKeyAction.SUBMIT_QUERY else RetailSearchKeyAction.NONE
        else -> RetailSearchKeyAction.NONE
    }

fun retailVisibleProductWindow(
    products: List<RetailProduct>,
    visibleProductLimit: Int,
    cart: List<RetailCartLine>
): RetailVisibleProductWindow {
    // A negative limit becomes 0, which gives an empty window.
    val visibleProducts = products.take(visibleProductLimit.coerceAtLeast(0))
    val cartQuantityBySku = cart.associate { line -> line.product.sku to line.quantityMilli }
    return RetailVisibleProductWindow(
        visibleProducts,
        visibleProducts.filter { product ->
            product.availableMilli > (cartQuantityBySku[product.sku] ?: 0L)
        }
    )
}
