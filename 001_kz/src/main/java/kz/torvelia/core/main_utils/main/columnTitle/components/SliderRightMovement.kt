/*
 * Draws the right-hand goods movement panel as two separate composables: a header row and a
 * fixed-width, scrollable list of menu items. The header shows a back icon, a title and a
 * more-actions icon, with a thin accent line along its bottom edge. The list keeps no selection
 * state of its own. The caller passes selectedItem and gets clicks through onItemClick, so the
 * highlight only moves when the caller recomposes with a new selection.
 */
package kz.torvelia.core.main_utils.main.columnTitle.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kz.torvelia.core.arrowBackBtnPainter
import kz.torvelia.core.moreIconPainter
import kz.torvelia.core.main_utils.goodsMovement.localizedTitle
import kz.torvelia.core.main_utils.goodsMovement.models.GoodsMenuItem
import kz.torvelia.core.main_utils.goodsMovement.movementText
import kz.torvelia.core.robotoLightFont
import kz.torvelia.core.theme.optioColors

@Composable
fun SliderRightMovementTop() {
    val interactionSource = remember { MutableInteractionSource() }
    val isHovered by interactionSource.collectIsHoveredAsState()
    val colors = optioColors()

    // The background and the bottom line come before padding in the modifier chain, so both cover
    // the full 52dp row. The padding only insets the children.
    Row(
        modifier = Modifier
            .height(52.dp)
            .fillMaxWidth()
            .hoverable(interactionSource)
            .background(
                color = if (isHovered) colors.cardStrong else Color.Transparent,
                shape = RoundedCornerShape(8.dp)
            )
            .drawBehind {
                // Thin accent line along the bottom edge
                val strokeWidth = 0.5.dp.toPx()
                // The line is drawn half a stroke above the bottom edge so the whole stroke stays
                // inside the bounds. For example, at density 2 the stroke is 1px, and in a 104px
                // row y is 103.5, so the stroke covers pixels 103 to 104 instead of spilling half
                // past the edge.
                val y = size.height - strokeWidth / 2

                drawLine(
                    color = colors.accent,
                    start = Offset(0f, y),
                    end = Offset(size.width, y),
                    strokeWidth = strokeWidth
                )
            }
            .padding(
                horizontal = 10.dp,
                vertical = 6.dp
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Color.Unspecified turns off tinting, so the painter keeps its own colors instead of
        // taking the current content color. The same holds for the icon on the right.
        Icon(
            painter = arrowBackBtnPainter,
            contentDescription = movementText("Назад", "Артқа", "Back", "Geri"),
            modifier = Modifier.size(24.dp),
            tint = Color.Unspecified
        )
        // The row is 52dp high with 6dp vertical padding on each side, leaving exactly 40dp for
        // content. This spacer fills that height while adding a 16dp gap after the icon.
        Spacer(
            modifier = Modifier
                .width(16.dp)
                .height(40.dp)
        )
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = movementText("ДВИЖЕНИЕ ТОВАРА", "ТАУАР ҚОЗҒАЛЫСЫ", "GOODS MOVEMENT", "MAL HAREKETLERİ"),
                color = colors.textPrimary,
                fontSize = 14.sp,
                fontFamily = robotoLightFont()
            )
        }
        // The weighted spacer takes all leftover width, which pushes the more-actions icon to the
        // far right edge.
        Spacer(modifier = Modifier.weight(1f))
        Icon(
            painter = moreIconPainter,
            contentDescription = movementText("Дополнительные кнопки", "Қосымша әрекеттер", "More actions", "Diğer işlemler"),
            modifier = Modifier.size(24.dp),
            tint = Color.Unspecified
        )
    }
}


@Composable
fun SliderRightMovementBottom(
    items: List<GoodsMenuItem>? = GoodsMenuItem.all(),
    selectedItem: GoodsMenuItem,
    onItemClick: (GoodsMenuItem) -> Unit
) {
    // A null list becomes an empty list here, so a null input ends up showing the empty-state
    // message below.
    val safeItems = items?.filterNotNull().orEmpty()
    val scrollState = rememberScrollState()
    val colors = optioColors()

    // The width is fixed at 231dp. Items longer than the height the parent allows can be reached
    // by scrolling vertically.
    Column(
        modifier = Modifier
            .width(231.dp)
            .verticalScroll(scrollState),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        safeItems.forEach { item ->
            val isSelected = item == selectedItem

            // clickable comes before padding, so the whole padded row responds to taps, not just
            // the text.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .background(if (isSelected) colors.accent else Color.Transparent)
                    .clickable { onItemClick(item) }
                    .padding(
                        horizontal = 10.dp,
                        vertical = 10.dp
                    ),
                contentAlignment = Alignment.CenterStart
            ) {
                // The title is limited to one line, so a long localized title is cut off rather
                // than making the row taller.
                Text(
                    text = item.localizedTitle(),
                    color = if (isSelected) Color.White else colors.textPrimary,
                    fontSize = 14.sp,
                    fontFamily = robotoLightFont(),
                    maxLines = 1
                )
            }
        }

        // This check runs after the loop, so the message appears only when no rows were drawn.
        if (safeItems.isEmpty()) {
            Text(
                text = movementText("Нет элементов меню", "Мәзір элементтері жоқ", "No menu items", "Menü öğesi yok"),
                modifier = Modifier.padding(12.dp),
                color = colors.textSecondary,
                fontSize = 14.sp,
                fontFamily = robotoLightFont()
            )
        }
    }
}
