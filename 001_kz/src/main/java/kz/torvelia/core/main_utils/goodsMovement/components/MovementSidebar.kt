/*
 * Renders the goods-movement navigation sidebar: a panel with a shared top element, an optional
 * heading, and a scrollable list of menu entries. The caller owns the selection. Each row compares
 * itself with selectedItem to choose its highlight and only reports taps through onItemClick, so
 * this code keeps no selection state of its own. The compact flag narrows the panel from 244 to
 * 104 dp, hides the heading, and switches rows to the shorter labels from compactTitle. Every
 * label is handed to movementText as four language variants.
 */
package kz.torvelia.core.main_utils.goodsMovement.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.main_utils.goodsMovement.models.GoodsMenuItem
import kz.torvelia.core.main_utils.goodsMovement.movementText
import kz.torvelia.core.main_utils.goodsMovement.localizedTitle
import kz.torvelia.core.main_utils.main.columnTitle.components.SliderRightMovementTop
import kz.torvelia.core.theme.optioColors

@Composable
fun MovementSidebar(
    selectedItem: GoodsMenuItem,
    menuItems: List<GoodsMenuItem>,
    onItemClick: (GoodsMenuItem) -> Unit,
    compact: Boolean = false
) {
    val colors = optioColors()
    // The right-edge divider is painted in drawBehind rather than added as a child, so it spans
    // the full height without taking any layout width.
    Column(modifier = Modifier
        .width(if (compact) 104.dp else 244.dp)
        .fillMaxHeight()
        .background(colors.panel)
        .drawBehind {
            // Vertical divider along the right edge
            drawLine(colors.border, Offset(size.width, 0f), Offset(size.width, size.height), 1.dp.toPx())
        }
    ) {
        // The top element comes first in every mode, so it stays above the heading and the list
        // whether or not compact is set.
        SliderRightMovementTop()
        if (!compact) {
            Column(Modifier.padding(horizontal = 16.dp, vertical = 12.dp)) {
                Text(movementText("ДВИЖЕНИЕ ТОВАРА", "ТАУАР ҚОЗҒАЛЫСЫ", "GOODS MOVEMENT", "MAL HAREKETLERİ"), color = colors.textSecondary, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                Text(movementText("Операционный контур", "Операциялық контур", "Operations", "Operasyonlar"), color = colors.textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            }
        }
        // weight(1f) gives the list all the height left below the top element and heading. The
        // list then scrolls on its own while those stay fixed.
        LazyColumn(Modifier.fillMaxWidth().weight(1f), contentPadding = PaddingValues(horizontal = 8.dp, vertical = 6.dp), verticalArrangement = Arrangement.spacedBy(3.dp)) {
            itemsIndexed(menuItems) { _, item ->
                val active = selectedItem == item
                // One interaction source is remembered per row so its hover state survives
                // recomposition. Because no item key is given, that state belongs to the row's
                // position in the list.
                val interaction = remember { MutableInteractionSource() }
                val hovered by interaction.collectIsHoveredAsState()
                Row(Modifier
                    .fillMaxWidth()
                    .background(when { active -> colors.accentDark.copy(alpha = 0.12f); hovered -> colors.hover; else -> colors.panel }, RoundedCornerShape(8.dp))
                    .clickable(interactionSource = interaction, indication = null) { onItemClick(item) }
                    .padding(horizontal = if (compact) 10.dp else 14.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The dot always takes 5 dp and is only transparent when inactive, so labels
                    // line up the same way on every row.
                    Box(Modifier.size(5.dp).background(if (active) colors.accent else Color.Transparent, CircleShape))
                    Spacer(Modifier.width(10.dp))
                    // Compact rows use 11 sp and allow two lines, so short labels such as
                    // "Supplier ret." can wrap inside the 104 dp panel.
                    Text(if (compact) item.compactTitle() else item.localizedTitle(), color = if (active) colors.accentDark else colors.textPrimary, fontSize = if (compact) 11.sp else 14.sp, fontWeight = if (active) FontWeight.Bold else FontWeight.Medium, maxLines = if (compact) 2 else 1)
                }
            }
        }
    }
}

/**
 * The when is the expression body and has no else branch, so the compiler requires a branch for
 * every GoodsMenuItem case. A new menu item will not build until it gets a compact label here.
 */
private fun GoodsMenuItem.compactTitle() = when(this) {
    is GoodsMenuItem.Home -> movementText("ТМЦ", "ТМҚ", "Stock", "Stok"); is GoodsMenuItem.GoodsIn -> movementText("Поступ.", "Келіп түсу", "Receipt", "Mal kabul"); is GoodsMenuItem.GoodsReturnIn -> movementText("Возв. пост.", "Жетк. қайт.", "Supplier ret.", "Tedarikçi iade"); is GoodsMenuItem.GoodsOut -> movementText("Заказы", "Тапсырыс", "Orders", "Siparişler"); is GoodsMenuItem.Visits -> movementText("Визиты", "Сапарлар", "Visits", "Ziyaretler"); is GoodsMenuItem.GoodsReturnOut -> movementText("Возв. прод.", "Сат. қайт.", "Sales ret.", "Satış iade"); is GoodsMenuItem.WriteOff -> movementText("Списание", "Есептен шығ.", "Write-off", "Stok düşümü"); is GoodsMenuItem.Movement -> movementText("Перемещ.", "Жылжыту", "Transfer", "Transfer"); is GoodsMenuItem.Inventory -> movementText("Инвент.", "Түгендеу", "Inventory", "Envanter"); is GoodsMenuItem.InitialBalance -> movementText("Остатки", "Қалдықтар", "Balances", "Bakiyeler")
}
