/*
 * Shows the goods-movement document's lines from an OrderViewModel's cart. A header row gives the
 * line count and the total sum. An optional save error follows. Below that comes either a
 * placeholder for an empty cart or one CartRow per item. The view model supplies the items and
 * total, and this composable only displays them.
 */
package kz.torvelia.core.main_utils.goodsMovement

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.main_utils.orders.CartRow
import kz.torvelia.core.main_utils.orders.OrderViewModel
import kz.torvelia.core.theme.OptioThemeColors

@Composable
internal fun MovementDocumentLinesSection(
    viewModel: OrderViewModel,
    colors: OptioThemeColors,
    saveAttemptError: String?
) {
    MovementCreateSection(title = movementText("Строки документа", "Құжат жолдары", "Document lines", "Belge satırları")) {
        // Reading cartItems once means the count, the empty check and the rows all use the same
        // list reference.
        val displayCartItems = viewModel.cartItems
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The item count is passed as the "count" value for the {count} placeholder, so three
            // items yield "3 items" in English.
            Text(
                movementText("{count} поз.", "{count} поз.", "{count} items", "{count} kalem", "count" to displayCartItems.size.toString()),
                color = colors.textSecondary,
                fontSize = 13.sp
            )
            // The total is formatted by movementMoneyText, and the tenge sign is appended after
            // it.
            Text(
                movementMoneyText(viewModel.totalSum) + " ₸",
                color = colors.success,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )
        }
        // The error appears only when non-null, between the header and the lines.
        saveAttemptError?.let { MovementInlineError(it) }
        // An empty cart shows a 96dp placeholder in place of rows.
        if (displayCartItems.isEmpty()) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(96.dp)
                    .background(colors.cardStrong, RoundedCornerShape(12.dp)),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    movementText("Добавьте товар ниже", "Төменде тауар қосыңыз", "Add a product below", "Aşağıdan ürün ekleyin"),
                    color = colors.textSecondary
                )
            }
        } else {
            // Every row, including the last, is followed by a divider.
            displayCartItems.forEach { cartItem ->
                CartRow(cartItem, viewModel)
                HorizontalDivider(color = colors.border)
            }
        }
    }
}
