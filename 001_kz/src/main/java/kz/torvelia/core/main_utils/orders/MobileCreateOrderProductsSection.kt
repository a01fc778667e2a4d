/*
 * Holds one section of the mobile create-order dialog as a callable object: the constructor
 * captures theme colors, the view model, search text, catalog tabs, validation text, scanner state
 * and refresh callbacks, and invoke renders MobileOrderSection with
 * MobileCreateOrderProductsContent inside, passing every captured value unchanged and in
 * constructor order.
 */
package kz.torvelia.core.main_utils.orders

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kz.torvelia.core.theme.OptioThemeColors

private class MobileCreateOrderProductsSection(
    private val colors: OptioThemeColors,
    private val viewModel: OrderViewModel,
    private val productSearch: String,
    private val onProductSearchChange: (String) -> Unit,
    private val catalogTabs: List<OrderCategoryOption>,
    private val validationMessage: String?,
    private val scannerModeDelegate: MutableState<Boolean>,
    private val barcodeInputDelegate: MutableState<String>,
    private val barcodeMessageDelegate: MutableState<String?>,
    private val isCatalogRefreshing: Boolean,
    private val onRefreshCatalog: () -> Unit
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        MobileOrderSection {
            // The three MutableState holders go through as holders, not their values, so the
            // content's writes reach every other reader of the same state.
            MobileCreateOrderProductsContent(colors, viewModel, productSearch, onProductSearchChange, catalogTabs, validationMessage, scannerModeDelegate, barcodeInputDelegate, barcodeMessageDelegate, isCatalogRefreshing, onRefreshCatalog)
        }
    }
}
