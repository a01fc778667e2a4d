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
                    catalogProducts = catalogProducts,
                    productSearch = productSearchState.value,
                    onSearchChanged = { productSearchState.value = it },
                    onCreateProduct = { isCreatingProductState.value = true },
                    showRetailControls = type != MovementDocumentType.GOODS_RETURN_OUT,
                    mobileCatalogMode = mobileCatalogModeState.value,
                    mobileProductSort = mobileProductSortState.value,
                    onMobileCatalogModeChange = { mobileCatalogModeState.value = it },
                    onMobileProductSortChange = { mobileProductSortState.value = it }
            )
        }
    }
}

/*
 * Renders the products section of a movement document form by wrapping the product catalog in a
 * titled section. The caller owns all the state: this item reads the current search text, catalog
 * mode, sort and created products from the given MutableState holders, and passes the catalog
 * callbacks that write back into those same holders. Retail controls are hidden only for
 * GOODS_RETURN_OUT documents.
 */
// Products section of the movement document form, shown as a lazy list item.
@Composable
internal fun LazyItemScope.MovementCreateSectionItem(
    type: MovementDocumentType,
    viewModel: OrderViewModel,
    catalogProducts: List<InventoryItem>,
    mobileCatalogMode: MutableState<MovementMobileCatalogMode>,
    mobileProductSort: MutableState<MovementMobileProductSort>,
    createdProducts: MutableState<List<InventoryItem>>,
    productSearch: MutableState<String>,
    isCreatingProduct: MutableState<Boolean>,
) {
    // The catalog gets plain values read during composition, so any change to these states
    // recomposes this item. onCreateProduct only sets isCreatingProduct to true; whatever observes
    // that flag must start product creation.
    MovementCreateSection(
        title = movementText(
            ru = "Товары",
            kk = "Тауарлар",
            en = "Products",
            tr = "Ürünler",
        ),
        content = {
            ProductCatalogForMovement(
                type = type,
                viewModel = viewModel,
                createdProducts = createdProducts.value,
                catalogProducts = catalogProducts,
                productSearch = productSearch.value,
                onSearchChanged = { productSearch.value = it },
                onCreateProduct = { isCreatingProduct.value = true },
                showRetailControls = type != MovementDocumentType.GOODS_RETURN_OUT,
                mobileCatalogMode = mobileCatalogMode.value,
                mobileProductSort = mobileProductSort.value,
                onMobileCatalogModeChange = { mobileCatalogMode.value = it },
                onMobileProductSortChange = { mobileProductSort.value = it },
            )
        },
    )
}
