/*
 * Draws the action toolbar for the goods-movement screen from a single GoodsMovementState and
 * turns taps into MovementAction values passed to onAction. Outside Home, it shows a warehouse
 * picker. It shows a create button whose label and action depend on the selected menu item, and it
 * always shows ToolbarActions. MovementToolbar wraps these in a panel and picks a stacked or
 * single-row layout by available width. MovementToolbarActionsRow lays out the same three parts in
 * one row inside a caller-supplied modifier. Nothing here holds state, so every change must come
 * back through a new state.
 */
package kz.torvelia.core.main_utils.goodsMovement.layouts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kz.torvelia.core.main_utils.components.CustomOutlinedButton
import kz.torvelia.core.main_utils.goodsMovement.movementText
import kz.torvelia.core.main_utils.goodsMovement.models.GoodsMenuItem
import kz.torvelia.core.main_utils.goodsMovement.models.GoodsMovementState
import kz.torvelia.core.main_utils.goodsMovement.models.MovementAction
import kz.torvelia.core.main_utils.goodsMovement.models.ToolbarActions
import kz.torvelia.core.main_utils.wareHouseProduct.WarehouseSelector
import kz.torvelia.core.theme.optioColors

/**
 * Wide containers get picker, button and actions in one row. Narrow ones put the picker on its own
 * line above the button and actions. Both branches repeat the same visibility and click rules, so
 * a change to one must be copied to the other and to MovementToolbarActionsRow.
 */
@Composable
fun MovementToolbar(
    state: GoodsMovementState,
    onAction: (MovementAction) -> Unit,
) {
    val colors = optioColors()
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(7.dp),
        color = colors.panelAlt,
    ) {
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxWidth()
                .padding(8.dp),
        ) {
            // maxWidth is measured inside the 8dp padding, so it is 16dp less than the panel. For
            // example, a 1190dp-wide slot gives maxWidth 1174dp and takes the stacked layout.
            if (maxWidth < 1180.dp) {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Home has no warehouse picker. For every other menu item, the picker comes
                    // first.
                    if (state.selectedItem !is GoodsMenuItem.Home) {
                        // The picker shows the first warehouse in allWarehouses order whose id is
                        // among selectedWarehouseIds, or nothing if none matches. Picking one
                        // sends ToggleWarehouse with that id instead of replacing the selection
                        // directly.
                        WarehouseSelector(
                            selectedWarehouse = state.allWarehouses.firstOrNull { it.id in state.selectedWarehouseIds },
                            warehouses = state.allWarehouses,
                            onWarehouseSelected = { onAction(MovementAction.ToggleWarehouse(it.id)) },
                        )
                    }
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The button needs a different permission per item. Home needs
                        // canManageWarehouses, and every other item needs
                        // canCreateMovementDocuments. Without the matching flag, the button is
                        // left out entirely rather than disabled.
                        if ((state.selectedItem is GoodsMenuItem.Home && state.canManageWarehouses) ||
                            (state.selectedItem !is GoodsMenuItem.Home && state.canCreateMovementDocuments)
                        ) {
                            // The label comes from createActionTitle. The click sends
                            // CreateWarehouse on Home and CreateDocument otherwise, matching the
                            // permission check above.
                            CustomOutlinedButton(
                                text = state.selectedItem.createActionTitle(),
                                onClick = {
                                    if (state.selectedItem is GoodsMenuItem.Home) {
                                        onAction(MovementAction.CreateWarehouse)
                                    } else {
                                        onAction(MovementAction.CreateDocument)
                                    }
                                },
                            )
                        }
                        // ToolbarActions is placed last in the row, after the optional picker and
                        // button, in every layout.
                        ToolbarActions(
                            state = state,
                            onAction = onAction,
                        )
                    }
                }
            } else {
                // This is the wide layout, with the same parts in one row and vertically centred.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    if (state.selectedItem !is GoodsMenuItem.Home) {
                        WarehouseSelector(
                            selectedWarehouse = state.allWarehouses.firstOrNull { it.id in state.selectedWarehouseIds },
                            warehouses = state.allWarehouses,
                            onWarehouseSelected = { onAction(MovementAction.ToggleWarehouse(it.id)) },
                        )
                    }
                    if ((state.selectedItem is GoodsMenuItem.Home && state.canManageWarehouses) ||
                        (state.selectedItem !is GoodsMenuItem.Home && state.canCreateMovementDocuments)
                    ) {
                        CustomOutlinedButton(
                            text = state.selectedItem.createActionTitle(),
                            onClick = {
                                if (state.selectedItem is GoodsMenuItem.Home) {
                                    onAction(MovementAction.CreateWarehouse)
                                } else {
                                    onAction(MovementAction.CreateDocument)
                                }
                            },
                        )
                    }
                    ToolbarActions(
                        state = state,
                        onAction = onAction,
                    )
                }
            }
        }
    }
}

/**
 * This row has the same contents and rules as the wide toolbar row but no panel, padding or width
 * check. The caller's modifier decides its size and placement.
 */
@Composable
internal fun MovementToolbarActionsRow(
    state: GoodsMovementState,
    onAction: (MovementAction) -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (state.selectedItem != GoodsMenuItem.Home) {
            WarehouseSelector(
                selectedWarehouse = state.allWarehouses.firstOrNull { it.id in state.selectedWarehouseIds },
                warehouses = state.allWarehouses,
                onWarehouseSelected = { onAction(MovementAction.ToggleWarehouse(it.id)) },
            )
        }
        // The same permission rule as the toolbar applies: Home checks canManageWarehouses, and
        // other items check canCreateMovementDocuments.
        if ((state.selectedItem is GoodsMenuItem.Home && state.canManageWarehouses) ||
            (state.selectedItem !is GoodsMenuItem.Home && state.canCreateMovementDocuments)
        ) {
            CustomOutlinedButton(
                text = state.selectedItem.createActionTitle(),
                onClick = {
                    if (state.selectedItem is GoodsMenuItem.Home) {
                        onAction(MovementAction.CreateWarehouse)
                    } else {
                        onAction(MovementAction.CreateDocument)
                    }
                },
            )
        }
        ToolbarActions(
            state = state,
            onAction = onAction,
        )
    }
}

/**
 * This maps each menu item to its create-button label. movementText gets the Russian, Kazakh,
 * English and Turkish text in that order and decides which one to show. Because this `when` is an
 * expression with no else branch, adding a GoodsMenuItem subtype breaks compilation until it gets
 * a label here.
 */
private fun GoodsMenuItem.createActionTitle(): String = when (this) {
    is GoodsMenuItem.Home -> movementText("Добавить склад", "Қойма қосу", "Add warehouse", "Depo ekle")
    is GoodsMenuItem.GoodsIn -> movementText("Новое поступление", "Жаңа келіп түсу", "New receipt", "Yeni mal kabul")
    is GoodsMenuItem.GoodsReturnIn -> movementText("Возврат поставщику", "Жеткізушіге қайтару", "Supplier return", "Tedarikçiye iade")
    is GoodsMenuItem.GoodsOut -> movementText("Новая продажа", "Жаңа сатылым", "New sale", "Yeni satış")
    is GoodsMenuItem.Visits -> movementText("Новый визит", "Жаңа сапар", "New visit", "Yeni ziyaret")
    is GoodsMenuItem.GoodsReturnOut -> movementText("Возврат клиента", "Клиент қайтарымы", "Customer return", "Müşteri iadesi")
    is GoodsMenuItem.WriteOff -> movementText("Новое списание", "Жаңа есептен шығару", "New write-off", "Yeni stok düşümü")
    is GoodsMenuItem.Movement -> movementText("Новое перемещение", "Жаңа жылжыту", "New transfer", "Yeni transfer")
    is GoodsMenuItem.Inventory -> movementText("Начать инвентаризацию", "Түгендеуді бастау", "Start inventory count", "Envanter sayımını başlat")
    is GoodsMenuItem.InitialBalance -> movementText("Ввести остатки", "Қалдықтарды енгізу", "Enter balances", "Stok bakiyesi gir")
}
