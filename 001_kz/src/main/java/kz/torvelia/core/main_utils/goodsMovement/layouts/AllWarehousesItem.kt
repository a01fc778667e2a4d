/*
 * Draws the catch-all first row of the warehouse filter, which shows as selected while no
 * warehouse is chosen and sends a toggle action when tapped.
 */
package kz.torvelia.core.main_utils.goodsMovement.layouts

import androidx.compose.runtime.Composable

import kz.torvelia.core.main_utils.goodsMovement.movementText
import kz.torvelia.core.main_utils.goodsMovement.models.GoodsMovementState
import kz.torvelia.core.main_utils.goodsMovement.models.MovementAction

@Composable
internal fun AllWarehousesItem(
    state: GoodsMovementState,
    onAction: (MovementAction) -> Unit,
) {
    // The four texts follow the ru, kk, en, tr order used by the named movementText call;
    // selection is read only from whether the set is empty.
    WarehouseFilterRow(
        title = movementText("Все склады", "Барлық қоймалар", "All warehouses", "Tüm depolar"),
        subtitle = movementText("Снять ограничение по складу", "Қойма бойынша шектеуді алып тастау", "Remove warehouse restriction", "Depo kısıtını kaldır"),
        selected = state.selectedWarehouseIds.isEmpty(),
        // "000" is the id sent for the "all warehouses" entry
        onClick = { onAction(MovementAction.ToggleWarehouse("000")) },
    )
}
