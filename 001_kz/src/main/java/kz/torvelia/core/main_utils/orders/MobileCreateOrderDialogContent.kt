/*
 * Renders the cart step of the mobile order flow inside the caller's column, reading cart state
 * straight from OrderViewModel. The comment text, the selected tab and the current step are owned
 * by the caller: tab taps and typing go back through callbacks. The step is switched by writing
 * directly into the shared selectedStep state.
 */
package kz.torvelia.core.main_utils.orders

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import kz.torvelia.core.i18n.OptioStringKey
import kz.torvelia.core.main_utils.GradientOutlinedTextField
import kz.torvelia.core.theme.OptioThemeColors
import kz.torvelia.core.main_utils.orders.components.orderSummaryMoneyText

/**
 * Экран «Корзина» в мобильной пошаговой навигации.
 *
 * Показывает заголовок с числом позиций и итоговой суммой, вкладки категорий,
 * строки корзины и поле комментария. Если корзина пуста, предлагает вернуться к шагу выбора товаров.
 */
@Composable
internal fun ColumnScope.MobileCreateOrderDialogContent(
    viewModel: OrderViewModel,
    comment: String,
    onCommentChange: (String) -> Unit,
    validationMessage: String?,
    colors: OptioThemeColors,
    cartTabs: List<OrderCategoryOption>,
    selectedCartTab: Int,
    onCartTabSelect: (Int, OrderCategoryOption) -> Unit,
    selectedStep: MutableState<MobileOrderStep>
) {
    // The title column takes all the leftover width through weight, so the total sum keeps its
    // natural width on the right.
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(orderText(OptioStringKey.OrderCartTitle), color = colors.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            // The count comes from the full cartItems list, not the tab-filtered one. With 5 items
            // in the cart and 2 in the current tab, the header still says 5.
            Text(orderFormat(orderText(OptioStringKey.OrderCartPositions), "count" to viewModel.cartItems.size.toString()), color = colors.textSecondary, fontSize = 13.sp)
        }
        Text("${orderMoneyText(viewModel.totalSum)} KZT", color = colors.success, fontSize = 22.sp, fontWeight = FontWeight.Bold)
    }
    // The horizontal scroll lets a long list of tabs overflow sideways instead of being squeezed.
    Row(
        modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // A chip is highlighted by index equality with selectedCartTab, and the callback receives
        // both the index and the option.
        cartTabs.forEachIndexed { index, option ->
            MobileOrderChip(orderCategoryLabel(option), selectedCartTab == index, onClick = { onCartTabSelect(index, option) })
        }
    }
    // Only the filtered list decides the empty state. A tab with no items shows the
    // return-to-products prompt even when other tabs hold items.
    val displayCartItems = viewModel.filteredCartItems
    if (displayCartItems.isEmpty()) {
        MobileOrderEmptyCartState(onClick = { selectedStep.value = MobileOrderStep.Products })
    } else {
        // The reservation summary receives the whole cart, not just the current tab's items.
        CartReservationSummary(cartItems = viewModel.cartItems)
        displayCartItems.forEach { item ->
            CartRow(item, viewModel)
            HorizontalDivider(color = colors.border)
        }
    }
    // The comment field is rendered after both branches, so it stays visible even when the cart is
    // empty.
    GradientOutlinedTextField(comment, onCommentChange, orderText(OptioStringKey.OrderCommentPlaceholder), Modifier.fillMaxWidth())
    // The validation and quantity-warning lines appear only when their values are non-null.
    validationMessage?.let { Text(it, color = colors.danger, fontSize = 12.sp, fontWeight = FontWeight.SemiBold) }
    viewModel.lastQuantityWarning?.let { Text(it, color = colors.danger, fontSize = 12.sp, fontWeight = FontWeight.SemiBold) }
}

private fun orderMoneyText(value: Double): String = value.orderSummaryMoneyText()
