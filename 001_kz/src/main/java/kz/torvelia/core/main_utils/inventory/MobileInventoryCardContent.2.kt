/*
 * Wraps the inventory card body in a full-width Card with 12dp rounded corners, a 1dp shadow and
 * the theme's card colour, so the body itself sets none of these.
 */
package kz.torvelia.core.main_utils.inventory

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kz.torvelia.core.main_utils.inventory.models.data.InventoryItem
import kz.torvelia.core.theme.OptioThemeColors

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
        MobileInventoryCardBody(colors, items, totalAvailable, totalReserved)
    }
}
