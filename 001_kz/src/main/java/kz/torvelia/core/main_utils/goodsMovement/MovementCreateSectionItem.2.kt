/*
 * Renders the products section of a movement document form by wrapping the product catalog in a
 * titled section. The caller owns all the state: this item reads the current search text, catalog
 * mode, sort and created products from the given MutableState holders, and passes the catalog
 * callbacks that write back into those same holders. Retail controls are hidden only for
 * GOODS_RETURN_OUT documents.
 */
package kz.torvelia.core.main_utils.goodsMovement

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kz.torvelia.core.main_utils.goodsMovement.models.MovementDocumentType
import kz.torvelia.core.main_utils.inventory.models.data.InventoryItem
import kz.torvelia.core.main_utils.orders.OrderViewModel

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
