/*
 * The narrow-screen goods-movement layout: the toolbar row on top, then the menu (the right-hand
 * slider of menu items) beside the content of the selected item. Like DesktopLayout it reads one
 * GoodsMovementState and reports every input through onAction.
 */
package kz.torvelia.core.main_utils.goodsMovement.layouts

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kz.torvelia.core.main_utils.goodsMovement.SliderRightMovementMobile
import kz.torvelia.core.main_utils.goodsMovement.home.MovementContentArea
import kz.torvelia.core.main_utils.goodsMovement.models.GoodsMovementState
import kz.torvelia.core.main_utils.goodsMovement.models.MovementAction
import kz.torvelia.core.theme.optioColors

@Composable
fun MobileLayout(
    state: GoodsMovementState,
    onAction: (MovementAction) -> Unit,
) {
    val colors = optioColors()
    Column(Modifier.fillMaxSize().background(colors.appBackground).padding(8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        MovementToolbarActionsRow(state, onAction, Modifier.fillMaxWidth())
        Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Box(Modifier.weight(1f).fillMaxSize()) { MovementContentArea(state, onAction) }
            SliderRightMovementMobile(state.menuItems, state.selectedItem) { onAction(MovementAction.SelectMenu(it)) }
        }
    }
}
