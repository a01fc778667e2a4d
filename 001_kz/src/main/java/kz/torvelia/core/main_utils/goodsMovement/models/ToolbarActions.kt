/*
 * Draws the goods-movement toolbar as a row of four icons, each labelled through movementText with
 * four language variants. Only the full-screen and filter icons report taps, sending
 * MovementAction values to the caller's onAction, so any state change happens outside and returns
 * through state.
 */
package kz.torvelia.core.main_utils.goodsMovement.models

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import kz.torvelia.core.closeFullScreenPainter
import kz.torvelia.core.filterPainter
import kz.torvelia.core.fullScreenPainter
import kz.torvelia.core.main_utils.goodsMovement.movementText
import kz.torvelia.core.menuMorePainter
import kz.torvelia.core.showScopePainter

@Composable
fun ToolbarActions(
    state: GoodsMovementState,
    onAction: (MovementAction) -> Unit
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top
    ) {
        // No onClick is passed here, unlike the full-screen and filter icons below.
        ToolbarIcon(
            icon = showScopePainter,
            contentDescription = movementText("Расширить", "Кеңейту", "Expand", "Genişlet")
        )
        // The icon follows state.isFullScreen, so it flips only after the caller handles ToggleFS
        // and passes in a new state.
        ToolbarIcon(
            icon = if (state.isFullScreen) closeFullScreenPainter else fullScreenPainter,
            contentDescription = movementText("Экран", "Экран", "Screen", "Ekran"),
            onClick = { onAction(MovementAction.ToggleFS) }
        )
        ToolbarIcon(
            icon = filterPainter,
            contentDescription = movementText("Фильтр", "Сүзгі", "Filter", "Filtre"),
            onClick = { onAction(MovementAction.ToggleFilterPanel) }
        )
        // Like the first icon, this one sends no action.
        ToolbarIcon(
            icon = menuMorePainter,
            contentDescription = movementText("Меню", "Мәзір", "Menu", "Menü")
        )
    }
}
