/*
 * Draws a fixed-width vertical menu of goods-movement items in which the caller owns the
 * selection. Each non-null item becomes a rounded tile, the one equal to selectedItem is
 * highlighted, and taps are only reported through onItemClick. The caller must pass a new
 * selectedItem for the highlight to move.
 */
package kz.torvelia.core.main_utils.goodsMovement

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kz.torvelia.core.main_utils.goodsMovement.models.GoodsMenuItem
import kz.torvelia.core.theme.optioColors

@Composable
fun SliderRightMovementMobile(
    items: List<GoodsMenuItem?> = GoodsMenuItem.all(),
    selectedItem: GoodsMenuItem,
    onItemClick: (GoodsMenuItem) -> Unit
) {
    val colors = optioColors()

    LazyColumn(
        modifier = Modifier
            .fillMaxHeight()
            .width(231.dp)
            .background(Color.Transparent),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Null entries are dropped before layout, so a list of only nulls gives an empty column.
        // No key is given, so tiles are tracked by position.
        items(items.filterNotNull()) { item ->
            val isSelected = item == selectedItem
            // Selection is decided by equality, so duplicates equal to selectedItem are all
            // highlighted.
            val backgroundColor = if (isSelected) colors.accent else colors.cardStrong
            val textColor = if (isSelected) Color.White else colors.textPrimary

            // Clipping comes before background and clickable, so both the fill and the tap ripple
            // stay inside the rounded 10dp corners.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(backgroundColor)
                    .clickable { onItemClick(item) },
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = item.title,
                    color = textColor,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }
    }
}
