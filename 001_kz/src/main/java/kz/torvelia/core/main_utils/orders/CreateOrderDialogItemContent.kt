/*
 * Renders the body of the order-creation dialog as one card: a sideways-scrolling strip of catalog
 * category tabs, a product search field, a column header on desktop only, a fixed-height catalog
 * list, and a cart section with its own category tabs. No selection state lives in this class.
 * Catalog and cart categories are stored on the OrderViewModel, while the search text and the
 * highlighted cart tab index sit in MutableState holders owned by the caller. The search text
 * feeds the catalog filter, and an empty filter result switches the list to a refresh prompt bound
 * to the bootstrap cache state.
 */
package kz.torvelia.core.main_utils.orders

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.i18n.OptioStringKey
import kz.torvelia.core.isDesktop
import kz.torvelia.core.main_utils.GradientOutlinedTextField
import kz.torvelia.core.operations.OperationsBootstrapCacheState
import kz.torvelia.core.robotoMediumFont
import kz.torvelia.core.theme.OptioThemeColors

/**
 * Holds everything the dialog body needs as constructor values, so a caller builds it once and
 * then calls it like a function; it keeps no state of its own beyond these references.
 */
internal class CreateOrderDialogItemContent(
    private val colors: OptioThemeColors,
    private val catalogTabs: List<OrderCategoryOption>,
    private val viewModel: OrderViewModel,
    private val productSearchState: MutableState<String>,
    private val refreshCatalog: () -> Unit,
    private val bootstrapState: androidx.compose.runtime.State<OperationsBootstrapCacheState>,
    private val cartTabs: List<OrderCategoryOption>,
    private val selectedCartTabState: MutableState<Int>,
) {

    /**
     * Builds the card top to bottom in a single Column, so the order here is the on-screen order:
     * catalog tabs, search, header, catalog, cart.
     */
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // The padding comes after the background in the modifier chain, so it insets the content
        // without shrinking the rounded coloured area.
        Column(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .background(colors.card, RoundedCornerShape(14.dp))
                                            .padding(10.dp),
                                    ) {
                                        // The tab strip scrolls sideways instead of wrapping, so
                                        // any number of categories stays on one line.
                                        Row(
                                            modifier = Modifier
                                                .fillMaxWidth()
                                                .horizontalScroll(rememberScrollState()),
                                            verticalAlignment = Alignment.Top,
                                        ) {
                                            catalogTabs.forEach { option ->
                                                val label = orderCategoryLabel(option)
                                                // A tab is highlighted when its rawValue equals the
                                                // view model's current catalog category, so two
                                                // options sharing a rawValue would both show as
                                                // selected.
                                                val selected = viewModel.selectedCategory == option.rawValue
                                                // Selected tabs differ from the rest in both colour
                                                // and bold weight; clicking writes rawValue straight
                                                // into viewModel.selectedCategory, and no local
                                                // state records the choice.
                                                Text(
                                                    text = label,
                                                    modifier = Modifier
                                                        .clickable { viewModel.selectedCategory = option.rawValue }
                                                        .padding(horizontal = 12.dp, vertical = 8.dp),
                                                    color = if (selected) Color(0xFF6200EE) else Color(0xFF18779C),
                                                    fontSize = 13.sp,
                                                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                                                )
                                            }
                                        }

                                        Spacer(modifier = Modifier.height(10.dp))
                                        // The field is fully controlled: it shows
                                        // productSearchState, and each keystroke writes back into
                                        // it. The same value is read below as the catalog filter,
                                        // so typing re-filters the list.
                                        GradientOutlinedTextField(
                                            value = productSearchState.value,
                                            onValueChange = { productSearchState.value = it },
                                            placeholder = orderText(OptioStringKey.OrderProductSearchPlaceholder),
                                            modifier = Modifier.fillMaxWidth(),
                                        )
                                        Spacer(modifier = Modifier.height(10.dp))

                                        // The header row is composed only when isDesktop() returns
                                        // true; on other platforms the catalog rows appear without
                                        // column titles.
                                        if (isDesktop()) {
                                            // Only the top corners are rounded, so the header sits
                                            // flush on the catalog box below it.
                                            Row(
                                                modifier = Modifier
                                                    .fillMaxWidth()
                                                    .background(colors.cardStrong, RoundedCornerShape(topStart = 8.dp, topEnd = 8.dp))
                                                    .padding(horizontal = 12.dp, vertical = 8.dp),
                                                verticalAlignment = Alignment.CenterVertically,
                                            ) {
                                                // The product title takes weight(1f), which is all
                                                // the width left after the fixed 40, 65 and 85dp
                                                // columns, the 115dp spacer (305dp in total) and
                                                // 24dp of horizontal padding; on a 700dp-wide row
                                                // that leaves 371dp.
                                                Text(
                                                    text = orderText(OptioStringKey.OrderColumnProduct),
                                                    modifier = Modifier.weight(1f),
                                                    color = colors.textSecondary,
                                                    fontSize = 11.sp,
                                                    fontWeight = FontWeight.Bold,
                                                )
                                                Text(
                                                    text = orderText(OptioStringKey.OrderColumnUnit),
                                                    modifier = Modifier.width(40.dp),
                                                    color = colors.textSecondary,
                                                    fontSize = 11.sp,
                                                    textAlign = TextAlign.Center,
                                                )
                                                Text(
                                                    text = orderText(OptioStringKey.OrderColumnStock),
                                                    modifier = Modifier.width(65.dp),
                                                    color = colors.textSecondary,
                                                    fontSize = 11.sp,
                                                    textAlign = TextAlign.Center,
                                                )
                                                Text(
                                                    text = orderText(OptioStringKey.OrderColumnPrice),
                                                    modifier = Modifier.width(85.dp),
                                                    color = colors.textSecondary,
                                                    fontSize = 11.sp,
                                                    textAlign = androidx.compose.ui.text.style.TextAlign.End,
                                                )
                                                // Blank 115dp trailing slot with no title, reserved
                                                // past the price column.
                                                Spacer(modifier = Modifier.width(115.dp))
                                            }
                                        }

                                        // The fixed 350dp height gives the inner LazyColumn a
                                        // bounded height; a vertically scrolling lazy list
                                        // measured with unbounded height, as inside another
                                        // vertical scroller, throws at layout time.
                                        Box(
                                            modifier = Modifier
                                                .fillMaxWidth()
                                                .height(350.dp)
                                                .background(colors.panelAlt, RoundedCornerShape(8.dp))
                                                .padding(4.dp)
                                        ) {
                                            // Filtering is delegated to the view model with the
                                            // raw search text and is redone on every recomposition
                                            // of this box; nothing here caches the result.
                                            val filtered = viewModel.getFilteredVisibleItems(productSearchState.value)
                                            // An empty result covers both a catalog that has not
                                            // loaded and a search with no matches. Either way the
                                            // empty state is shown, with its loading flag taken
                                            // from the bootstrap cache's isRefreshing and its
                                            // refresh action wired to refreshCatalog.
                                            if (filtered.isEmpty()) {
                                                EmptyOrderCatalogState(
                                                    isLoading = bootstrapState.value.isRefreshing,
                                                    onRefresh = refreshCatalog,
                                                )
                                            } else {
                                                // fillMaxSize takes the box's 350dp height minus 4dp
                                                // of padding on each side, leaving 342dp for the
                                                // scrolling rows.
                                                LazyColumn(
                                                    modifier = Modifier.fillMaxSize(),
                                                ) {
                                                    // The index from itemsIndexed is ignored and no key
                                                    // is passed, so each row is identified by its
                                                    // position in filtered.
                                                    itemsIndexed(filtered) { _, selectableItem ->
                                                        CatalogRow(
                                                            selectableItem = selectableItem,
                                                            viewModel = viewModel,
                                                        )
                                                    }
                                                }
                                            }
                                        }

                                        // Cart
                                        Column(modifier = Modifier.padding(10.dp)) {
                                            // A fixed 50dp height combined with wrapContentHeight
                                            // centres the title vertically inside that band.
                                            Text(
                                                text = orderText(OptioStringKey.OrderCartTitle),
                                                modifier = Modifier.fillMaxWidth().height(50.dp).wrapContentHeight(),
                                                color = Color(0xFF18779C),
                                                fontSize = 18.sp,
                                                fontWeight = FontWeight.Bold,
                                                fontFamily = robotoMediumFont(),
                                                textAlign = androidx.compose.ui.text.style.TextAlign.Center,
                                            )
                                            Row(
                                                modifier = Modifier
                                                    .fillMaxWidth()
                                                    .horizontalScroll(rememberScrollState()),
                                                verticalAlignment = Alignment.Top,
                                            ) {
                                                // Cart tabs are tracked by position in cartTabs,
                                                // unlike catalog tabs, which are matched by rawValue
                                                // against the view model.
                                                cartTabs.forEachIndexed { index, option ->
                                                    val label = orderCategoryLabel(option)
                                                    // The highlight follows the index in
                                                    // selectedCartTabState, while the label lookup and
                                                    // empty message below follow
                                                    // viewModel.selectedCartCategory. The click handler
                                                    // sets both together; setting one without the other
                                                    // elsewhere would make the highlight and the message
                                                    // disagree.
                                                    val selected = selectedCartTabState.value == index
                                                    Text(
                                                        text = label,
                                                        modifier = Modifier
                                                            .clickable {
                                                                selectedCartTabState.value = index
                                                                viewModel.selectedCartCategory = option.rawValue
                                                            }
                                                            .padding(horizontal = 12.dp, vertical = 8.dp),
                                                        color = if (selected) Color(0xFF6200EE) else Color(0xFF18779C),
                                                        fontSize = 13.sp,
                                                        fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                                                    )
                                                }
                                            }
                                            // Finds the tab whose rawValue equals the current cart
                                            // category, to get its display label.
                                            val option = cartTabs.firstOrNull { it.rawValue == viewModel.selectedCartCategory }
                                            // Falls back to the raw category string when no tab
                                            // matches; for example, a category "misc" absent from
                                            // cartTabs appears as "misc" in the empty message.
                                            val selectedCartCategoryLabel = option?.let { orderCategoryLabel(it) }
                                                ?: viewModel.selectedCartCategory
                                            // The displayed list comes from the view model's
                                            // filteredCartItems; nothing in this code passes it
                                            // the selected category.
                                            val displayCartItems = viewModel.filteredCartItems

                                            if (displayCartItems.isEmpty()) {
                                                Box(
                                                    modifier = Modifier
                                                        .fillMaxWidth()
                                                        .height(100.dp),
                                                    contentAlignment = Alignment.Center,
                                                ) {
                                                    // orderFormat fills the localized empty-cart
                                                    // template, supplying the resolved label under the
                                                    // key "category".
                                                    Text(
                                                        text = orderFormat(
                                                            orderText(OptioStringKey.OrderCartCategoryEmpty),
                                                            "category" to selectedCartCategoryLabel,
                                                        ),
                                                        color = colors.textMuted,
                                                    )
                                                }
                                            } else {
                                                Column {
                                                    // The summary receives the full cartItems, not the
                                                    // tab-filtered list rendered below it, and it
                                                    // appears only when that filtered list is non-empty.
                                                    CartReservationSummary(
                                                        cartItems = viewModel.cartItems,
                                                    )
                                                    // Cart rows are composed eagerly in a plain Column,
                                                    // all at once, rather than lazily.
                                                    displayCartItems.forEach { cartItem ->
                                                        CartRow(
                                                            cartItem = cartItem,
                                                            viewModel = viewModel,
                                                        )
                                                        // A divider follows every row, including the last
                                                        // one.
                                                        HorizontalDivider(color = colors.border)
                                                    }
                                                }
                                            }
                                        }
                                    }
    }
}
