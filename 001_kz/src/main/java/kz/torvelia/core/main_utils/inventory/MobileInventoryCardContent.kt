/*
 * Draws the header row of a mobile inventory card, with the title and position count on the left
 * and the available and reserved totals on the right. All data is fixed at construction, and
 * invoke only reads it while composing.
 */
package kz.torvelia.core.main_utils.inventory

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.i18n.OptioStringKey
import kz.torvelia.core.main_utils.inventory.models.data.InventoryItem
import kz.torvelia.core.theme.OptioThemeColors
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import kz.torvelia.core.main_utils.orders.orderQuantityText

/**
 * The totals are passed in as given and are not computed from items, so they stay correct only if
 * the caller derives them from the same list.
 */
internal class MobileInventoryCardBody(
    private val colors: OptioThemeColors,
    private val items: List<InventoryItem>,
    private val totalAvailable: Double,
    private val totalReserved: Double
) {
    @Composable
    fun invoke(cardScope: ColumnScope) {
            // SpaceBetween pushes the left column to the start edge and the right column to the
            // end edge, while CenterVertically lines up the two columns of different heights.
            Row(
                modifier = Modifier.fillMaxWidth().padding(12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Column {
                    Text(inventoryText(OptioStringKey.InventoryMobileTitle), color = colors.textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    // The count comes from the list size, so a list of 3 items passes "count" to
                    // "3".
                    Text(inventoryText(OptioStringKey.InventoryPositionsCount, "count" to "${items.size}"), color = colors.textSecondary, fontSize = 12.sp)
                }
                Column(horizontalAlignment = Alignment.End) {
                    // The formatted available total, one space and the unit label are joined into
                    // one string, so they render as a single green line.
                    Text(
                        "${inventoryNumberText(totalAvailable)} ${inventoryText(OptioStringKey.InventoryPiecesUnit)}",
                        color = colors.success,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // The reserved total is formatted first and then passed as the "qty" argument
                    // of the label string.
                    Text(inventoryText(OptioStringKey.InventoryReserveLabel, "qty" to inventoryNumberText(totalReserved)), color = colors.textSecondary, fontSize = 11.sp)
                }
            }

    }
}

/*
 * Wraps the inventory card body in a full-width Card with 12dp rounded corners, a 1dp shadow and
 * the theme's card colour, so the body itself sets none of these.
 */
@Composable
private fun MobileInventoryCardContent(
    colors: OptioThemeColors,
    items: List<InventoryItem>,
    totalAvailable: Double,
    totalReserved: Double
) {
    // The container colour comes from the passed theme colours rather than Card defaults.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = colors.card),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
    ) {
        // All four arguments pass through unchanged; both totals are computed by the caller, not
        // here.
        MobileInventoryCardBody(colors, items, totalAvailable, totalReserved).invoke(this)
    }
}

private fun inventoryNumberText(value: Double): String = value.orderQuantityText()
