/*
 * Draws the side panel where the user picks which warehouses filter the goods-movement screen. The
 * panel reads a GoodsMovementState and never changes it; every user intent goes out through
 * onAction as a MovementAction. The panel is built top to bottom: a header with a close icon, a
 * summary card of the active filter, a scrollable list (a leading filter item, one entry per
 * warehouse, or an empty placeholder), and a full-width button. WarehouseFilterRow is a private
 * row for one selectable warehouse, with its look driven only by the selected flag.
 */
package kz.torvelia.core.main_utils.goodsMovement.layouts

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.closeIconPainter
import kz.torvelia.core.main_utils.goodsMovement.movementText
import kz.torvelia.core.main_utils.goodsMovement.models.GoodsMovementState
import kz.torvelia.core.main_utils.goodsMovement.models.MovementAction
import kz.torvelia.core.main_utils.goodsMovement.models.ToolbarIcon
import kz.torvelia.core.theme.optioColors

/**
 * Renders a fixed 300dp-wide, full-height panel. Both the close icon and the bottom button send
 * ToggleFilterPanel, so the caller decides whether the panel is shown.
 */
@Composable
fun MovementFilterPanel(
    state: GoodsMovementState,
    onAction: (MovementAction) -> Unit
) {
    val colors = optioColors()
    // Warehouses whose id is "000" are left out of the list, but the summary count below still
    // uses state.selectedWarehouseIds unfiltered.
    val warehouses = state.allWarehouses.filter { it.id != "000" }

    Column(
        modifier = Modifier
            .width(300.dp)
            .fillMaxHeight()
            .background(colors.panel)
            .drawBehind {
                drawLine(
                    color = colors.border,
                    start = Offset(0f, 0f),
                    end = Offset(0f, size.height),
                    strokeWidth = 1.dp.toPx()
                )
            }
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(
                    text = movementText(
                        "Складской контур",
                        "Қойма контуры",
                        "Warehouse operations",
                        "Depo operasyonları"
                    ),
                    color = colors.textPrimary,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    text = movementText(
                        "Выберите один или несколько складов",
                        "Бір немесе бірнеше қойманы таңдаңыз",
                        "Select one or more warehouses",
                        "Bir veya daha fazla depo seçin"
                    ),
                    color = colors.textSecondary,
                    fontSize = 11.sp
                )
            }
            ToolbarIcon(
                closeIconPainter(),
                contentDescription = movementText("Закрыть", "Жабу", "Close", "Kapat"),
                onClick = { onAction(MovementAction.ToggleFilterPanel) }
            )
        }

        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(6.dp),
            color = colors.cardStrong,
        ) {
            Row(
                modifier = Modifier.padding(12.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = movementText("Активный фильтр", "Белсенді сүзгі", "Active filter", "Etkin filtre"),
                    color = colors.textSecondary,
                    fontSize = 12.sp
                )
                // An empty selection is shown as "all warehouses", not as zero selected. Otherwise
                // the count of selected ids fills the {count} placeholder, for example three ids
                // gives "Selected: 3".
                Text(
                    text = if (state.selectedWarehouseIds.isEmpty()) movementText(
                        "Все склады",
                        "Барлық қоймалар",
                        "All warehouses",
                        "Tüm depolar"
                    ) else movementText(
                        "Выбрано: {count}",
                        "Таңдалды: {count}",
                        "Selected: {count}",
                        "Seçili: {count}",
                        "count" to state.selectedWarehouseIds.size.toString()
                    ),
                    color = colors.accent,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }

        // weight(1f) makes the list take whatever height the header, summary card and button
        // leave, so the button stays pinned at the bottom and only the list scrolls.
        LazyColumn(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(7.dp)
        ) {
            // The leading item is always emitted, even when there are no warehouses, so it appears
            // above either the warehouse entries or the empty placeholder.
            item {
                AllWarehousesItem(state, onAction)
            }

            // Items are keyed by warehouse id so Compose keeps each row's state across reorders.
            // LazyColumn rejects duplicate keys, so ids in the filtered list must be unique.
            items(warehouses.size, key = { warehouses[it].id }) { index ->
                WarehouseFilterItem(index, warehouses, state, onAction)
            }

            // The placeholder depends on the filtered list, so a state holding only the "000"
            // warehouse still shows it.
            if (warehouses.isEmpty()) {
                item {
                    WarehousesNotLoadedItem(colors)
                }
            }
        }

        // Uses the accent container colour and sends the same ToggleFilterPanel action as the
        // close icon.
        Button(
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = colors.accent),
            shape = RoundedCornerShape(7.dp),
            onClick = { onAction(MovementAction.ToggleFilterPanel) }
        ) {}
    }
}

/**
 * Shows one selectable warehouse row. Being selected changes the background, border colour, left
 * marker bar and trailing check mark together, and a tap anywhere on the surface calls onClick.
 */
@Composable
internal fun WarehouseFilterRow(
    title: String,
    subtitle: String,
    selected: Boolean,
    onClick: () -> Unit
) {
    val colors = optioColors()
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(6.dp),
        color = if (selected) colors.accentSoft else colors.card,
        border = BorderStroke(1.dp, if (selected) colors.accent else colors.border)
    ) {
        Row(
            modifier = Modifier.padding(11.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The bar is always laid out and only turns transparent when not selected, so the text
            // does not shift sideways when the selection toggles.
            Box(
                modifier = Modifier
                    .width(3.dp)
                    .height(28.dp)
                    .background(if (selected) colors.accent else Color.Transparent)
            )
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(2.dp)
            ) {
                Text(title, color = colors.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                // A blank subtitle is skipped entirely instead of leaving an empty line, so rows
                // without a subtitle are shorter.
                if (subtitle.isNotBlank()) {
                    Text(subtitle, color = colors.textSecondary, fontSize = 10.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            }
            // An empty string keeps the trailing Text in the row when not selected, so the check
            // mark appears without the title column's slot changing.
            Text(if (selected) "✓" else "", color = colors.accent, fontWeight = FontWeight.Bold)
        }
    }
}
