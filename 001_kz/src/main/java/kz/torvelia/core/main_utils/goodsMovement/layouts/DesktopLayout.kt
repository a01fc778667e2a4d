/*
 * Draws the wide-screen goods-movement screen as a row with three parts: a sidebar, a main column
 * and an optional filter panel on the right. The main column holds a header, an optional toolbar
 * and a card with the content for the selected section. Every part reads the same
 * GoodsMovementState and reports user input through the single onAction callback, so this layout
 * keeps no state of its own. The available width sets a narrow mode, which tightens padding, is
 * passed on to the sidebar and suppresses the filter panel.
 */
package kz.torvelia.core.main_utils.goodsMovement.layouts

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.main_utils.goodsMovement.components.MovementSidebar
import kz.torvelia.core.main_utils.goodsMovement.models.DocumentStatus
import kz.torvelia.core.main_utils.goodsMovement.models.GoodsMenuItem
import kz.torvelia.core.main_utils.goodsMovement.models.GoodsMovementState
import kz.torvelia.core.main_utils.goodsMovement.models.MovementAction
import kz.torvelia.core.main_utils.goodsMovement.movementText
import kz.torvelia.core.main_utils.goodsMovement.home.MovementContentArea
import kz.torvelia.core.theme.optioColors

/**
 * Builds the whole desktop screen from state on each recomposition. The sidebar and main column
 * are always drawn. The toolbar and filter panel depend on the selected menu item, the filter flag
 * and the window width.
 */
@Composable
fun DesktopLayout(
    state: GoodsMovementState,
    onAction: (MovementAction) -> Unit
) {
    val colors = optioColors()
    BoxWithConstraints(Modifier.fillMaxSize().background(colors.appBackground)) {
        // The comparison is strict. For example, a 1000dp window is narrow, so it gets 14dp side
        // padding and no filter panel. A window of exactly 1180dp is wide, so it gets 22dp
        // padding.
        val narrow = maxWidth < 1180.dp
        Row(
            Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // remember(onAction) keeps one wrapper lambda for as long as onAction stays the same
            // instance, so the sidebar is not handed a fresh callback on every recomposition.
            // Passing a new onAction builds a new wrapper. The wrapper turns a clicked item into
            // MovementAction.SelectMenu.
            MovementSidebar(
                state.selectedItem,
                state.menuItems,
                remember(onAction) {
                    { item: GoodsMenuItem -> onAction(MovementAction.SelectMenu(item)) }
                },
                narrow
            )

            // weight(1f) gives this column all the width that the sidebar and the filter panel
            // leave free, so it shrinks when the panel appears.
            Column(
                Modifier
                    .weight(1f)
                    .fillMaxSize()
                    .padding(horizontal = if (narrow) 14.dp else 22.dp, vertical = 16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start
            ) {
                DesktopMovementHeader(state)
                // The toolbar is hidden for Home, GoodsOut and Visits and shown for the other
                // seven menu items.
                if (state.selectedItem !is GoodsMenuItem.Home &&
                    state.selectedItem !is GoodsMenuItem.GoodsOut &&
                    state.selectedItem !is GoodsMenuItem.Visits
                ) {
                    MovementToolbar(state, onAction)
                }
                // Inside the column, weight(1f) makes the card take all the height left after the
                // header, the optional toolbar and the 12dp gaps, so the content area never pushes
                // the header off screen.
                Surface(
                    modifier = Modifier.fillMaxWidth().weight(1f),
                    shape = RoundedCornerShape(8.dp),
                    color = colors.card
                ) {
                    MovementContentArea(state, onAction)
                }
            }

            // Both conditions must hold. In narrow mode, isFilterOpen can stay true in state while
            // nothing is drawn here, and the panel comes back as soon as the window widens past
            // the threshold.
            if (state.isFilterOpen && !narrow) {
                MovementFilterPanel(state, onAction)
            }
        }
    }
}

/**
 * Shows the section title and subtitle on the left, with count badges aligned to the bottom on the
 * right. The counts are recomputed from state on every recomposition.
 */
@Composable
private fun DesktopMovementHeader(state: GoodsMovementState) {
    val colors = optioColors()
    // For example, five documents with one ERROR and two CONFLICT statuses give a problemCount of
    // 3. Any other status is not counted.
    val problemCount = state.documents.count {
        it.status == DocumentStatus.ERROR ||
            it.status == DocumentStatus.CONFLICT
    }
    // Entries whose id is "000" are left out, so the badge can be lower than allWarehouses.size.
    val warehouseCount = state.allWarehouses.count { it.id != "000" }
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Bottom) {
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
            // The title and subtitle are each limited to one line with an ellipsis, so long
            // translations cannot push the badges out of the row.
            Text(desktopTitle(state.selectedItem), color = colors.textPrimary, fontSize = 26.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(desktopSubtitle(state.selectedItem), color = colors.textSecondary, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            DesktopMovementMetric(movementText("Склады", "Қоймалар", "Warehouses", "Depolar"), warehouseCount.toString())
            // On Home only the warehouse badge appears. Every other section also shows the
            // document total and the problem count.
            if (state.selectedItem !is GoodsMenuItem.Home) {
                DesktopMovementMetric(movementText("Документы", "Құжаттар", "Documents", "Belgeler"), state.documents.size.toString())
                // alert is true only when at least one document has a problem, and that switches
                // the value to the danger color.
                DesktopMovementMetric(movementText("Проблемы", "Мәселелер", "Issues", "Sorunlar"), problemCount.toString(), alert = problemCount > 0)
            }
        }
    }
}

/**
 * Draws a small rounded badge with a muted label and a bold value. The value uses the accent color
 * unless alert is true.
 */
@Composable
private fun DesktopMovementMetric(label: String, value: String, alert: Boolean = false) {
    val colors = optioColors()
    Surface(shape = RoundedCornerShape(6.dp), color = colors.cardStrong) {
        Row(Modifier.padding(horizontal = 12.dp, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(label, color = colors.textSecondary, fontSize = 11.sp)
            Text(value, color = if (alert) colors.danger else colors.accent, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * Because this when has no else branch, it must cover every GoodsMenuItem case, so adding a menu
 * item requires a title here. Each branch passes four translations of the same label to
 * movementText.
 */
private fun desktopTitle(item: GoodsMenuItem): String = when (item) {
    is GoodsMenuItem.Home -> movementText("Складской контур", "Қойма контуры", "Warehouse operations", "Depo operasyonları")
    is GoodsMenuItem.GoodsIn -> movementText("Поступления", "Келіп түсулер", "Receipts", "Mal kabuller")
    is GoodsMenuItem.GoodsReturnIn -> movementText("Возвраты поставщикам", "Жеткізушілерге қайтару", "Supplier returns", "Tedarikçi iadeleri")
    is GoodsMenuItem.GoodsOut -> movementText("Заказы и отгрузка", "Тапсырыстар және жөнелту", "Orders and shipping", "Siparişler ve sevkiyat")
    is GoodsMenuItem.Visits -> movementText("Визиты", "Сапарлар", "Visits", "Ziyaretler")
    is GoodsMenuItem.GoodsReturnOut -> movementText("Возвраты продаж", "Сатылым қайтарымдары", "Sales returns", "Satış iadeleri")
    is GoodsMenuItem.WriteOff -> movementText("Списания", "Есептен шығарулар", "Write-offs", "Stok düşümleri")
    is GoodsMenuItem.Movement -> movementText("Перемещения между складами", "Қоймалар арасындағы жылжыту", "Warehouse transfers", "Depolar arası transferler")
    is GoodsMenuItem.Inventory -> movementText("Инвентаризация", "Түгендеу", "Inventory count", "Envanter sayımı")
    is GoodsMenuItem.InitialBalance -> movementText("Начальные остатки", "Бастапқы қалдықтар", "Opening balances", "Açılış stokları")
}

/**
 * Uses the same per-item mapping as desktopTitle and supplies the one-line description shown under
 * the title. Any new menu item needs a branch here as well.
 */
private fun desktopSubtitle(item: GoodsMenuItem): String = when (item) {
    is GoodsMenuItem.Home -> movementText("Склады, ТМЦ и доступный остаток в одном рабочем пространстве", "Қоймалар, ТМҚ және қолжетімді қалдық бір жұмыс кеңістігінде", "Warehouses, stock and availability in one workspace", "Depolar, stok ve kullanılabilir miktar tek çalışma alanında")
    is GoodsMenuItem.GoodsIn -> movementText("Приёмка товара от поставщика и контроль документов", "Жеткізушіден тауар қабылдау және құжаттарды бақылау", "Receive supplier goods and control documents", "Tedarikçi mallarını kabul et ve belgeleri kontrol et")
    is GoodsMenuItem.GoodsReturnIn -> movementText("Возврат поставщику с сохранением складского следа", "Қойма ізін сақтап, жеткізушіге қайтару", "Return to supplier with full stock trace", "Tam stok iziyle tedarikçiye iade")
    is GoodsMenuItem.GoodsOut -> movementText("Подготовка заказов к сборке и отгрузке", "Тапсырыстарды жинақтауға және жөнелтуге дайындау", "Prepare orders for picking and shipping", "Siparişleri toplama ve sevkiyata hazırla")
    is GoodsMenuItem.Visits -> movementText("Маршруты и фактическая работа торговой команды", "Маршруттар және сауда тобының нақты жұмысы", "Routes and field work of the sales team", "Satış ekibinin rotaları ve saha çalışması")
    is GoodsMenuItem.GoodsReturnOut -> movementText("Возврат товара от клиента", "Клиенттен тауарды қайтару", "Customer goods return", "Müşteriden ürün iadesi")
    is GoodsMenuItem.WriteOff -> movementText("Списание потерь, брака и операционных расхождений", "Шығын, ақау және операциялық айырманы есептен шығару", "Write off loss, damage and operational variance", "Kayıp, hasar ve operasyon farklarını düş")
    is GoodsMenuItem.Movement -> movementText("Передача ТМЦ между складами текущего филиала", "Ағымдағы филиал қоймалары арасында ТМҚ беру", "Transfer stock between current branch warehouses", "Mevcut şube depoları arasında stok aktar")
    is GoodsMenuItem.Inventory -> movementText("Сверка фактического и учётного количества", "Нақты және есептік санды салыстыру", "Compare actual and recorded quantities", "Fiili ve kayıtlı miktarları karşılaştır")
    is GoodsMenuItem.InitialBalance -> movementText("Первичная постановка складских остатков", "Қойма қалдықтарын бастапқы есепке қою", "Set initial warehouse balances", "İlk depo bakiyelerini gir")
}
