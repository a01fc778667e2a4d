/*
 * Renders the products section of a movement-document creation screen as a lazy list item and
 * wires a product catalog to mutable states that the caller owns. Reading each state's value
 * during composition makes the catalog redraw when that state changes. The catalog's callbacks
 * write back into the same states, so the caller sees changes to the search text, view mode and
 * sort, and any request to create a product.
 */
package kz.torvelia.core.main_utils.goodsMovement

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kz.torvelia.core.main_utils.goodsMovement.models.MovementDocumentType
import kz.torvelia.core.main_utils.inventory.models.data.InventoryItem
import kz.torvelia.core.main_utils.orders.OrderViewModel

internal class MovementCreateSectionItem(
        private val type: MovementDocumentType,
        private val viewModel: OrderViewModel,
        private val catalogProducts: List<InventoryItem>,
        private val mobileCatalogModeState: MutableState<MovementMobileCatalogMode>,
        private val mobileProductSortState: MutableState<MovementMobileProductSort>,
        private val createdProductsState: MutableState<List<InventoryItem>>,
        private val productSearchState: MutableState<String>,
        private val isCreatingProductState: MutableState<Boolean>
) {
    @Composable
    fun Content(item: LazyItemScope) {
        // The section heading comes from movementText, which is given four variants of the title.
        MovementCreateSection(
                movementText(
                        "Товары",
                        "Тауарлар",
                        "Products",
                        "Ürünler"
                )
        ) {
            // Creating a product is offered for every document type except GOODS_RETURN_OUT. A
            // click only sets isCreatingProductState to true, so whatever observes that state must
            // open the creation flow. Newly created products go in separately from
            // catalogProducts.
            ProductCatalogForMovement(
                    type = this@MovementCreateSectionItem.type,
                    viewModel = viewModel,
                    createdProducts = createdProductsState.value,
                    baseProducts = catalogProducts,
                    productSearchQuery = productSearchState.value,
                    onProductSearchQueryChange = { productSearchState.value = it },
                    onCreateProductClick = { isCreatingProductState.value = true },
                    isCreateProductAvailable = type != MovementDocumentType.GOODS_RETURN_OUT,
                    mode = mobileCatalogModeState.value,
                    sort = mobileProductSortState.value,
                    onModeChange = { mobileCatalogModeState.value = it },
                    onSortChange = { mobileProductSortState.value = it }
            )
        }
    }
}
