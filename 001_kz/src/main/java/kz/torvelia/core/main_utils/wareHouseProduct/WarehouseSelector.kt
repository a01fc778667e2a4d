/*
 * Renders a fixed-width warehouse picker: a bordered clickable field showing the current choice,
 * and a dropdown listing every warehouse. The caller owns the selection. The component reports a
 * pick only through the callback and keeps just the menu's open/closed flag locally, so the shown
 * name changes only once the caller passes a new selectedWarehouse.
 */
package kz.torvelia.core.main_utils.wareHouseProduct

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.arrowDownIconPainter
import kz.torvelia.core.main_utils.goodsMovement.models.Warehouse
import kz.torvelia.core.theme.optioColors

/**
 * selectedWarehouse may be null, which shows a placeholder, and an empty warehouses list yields a
 * menu with no items.
 */
@Composable
fun WarehouseSelector(
    selectedWarehouse: Warehouse?,
    warehouses: List<Warehouse>,
    onWarehouseSelected: (Warehouse) -> Unit
) {
    // remember keeps this flag across recompositions but not across configuration changes, so an
    // open menu closes when the activity is recreated.
    var expanded by remember { mutableStateOf(false) }
    val colors = optioColors()

    // The Box anchors the DropdownMenu to the field, and both are 250.dp wide so the menu lines up
    // with the field.
    Box(modifier = Modifier.width(250.dp)) {
        // The click toggles the flag, so a second click on the field closes an open menu.
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .height(40.dp)
                .clickable { expanded = !expanded },
            shape = RoundedCornerShape(8.dp),
            color = colors.card,
            border = BorderStroke(1.dp, colors.borderStrong)
        ) {
            Row(
                modifier = Modifier.padding(horizontal = 12.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // With no selection the placeholder is drawn in the muted color; a chosen
                // warehouse's name is drawn in the primary color.
                Text(
                    text = selectedWarehouse?.name ?: "Выберите склад...",
                    color = if (selectedWarehouse == null) colors.textMuted else colors.textPrimary,
                    fontSize = 14.sp
                )
                Icon(
                    painter = arrowDownIconPainter,
                    contentDescription = null,
                    tint = colors.textSecondary
                )
            }
        }

        // Dismissing the menu only closes it and leaves the selection unchanged.
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
            modifier = Modifier
                .background(colors.card)
                .width(250.dp),
            containerColor = colors.card
        ) {
            // Items follow list order. Picking one notifies the caller before closing the menu,
            // and picking the warehouse that is already selected still fires the callback.
            warehouses.forEach { warehouse ->
                DropdownMenuItem(
                    text = { Text(text = warehouse.name, color = colors.textPrimary) },
                    onClick = {
                        onWarehouseSelected(warehouse)
                        expanded = false
                    }
                )
            }
        }
    }
}
