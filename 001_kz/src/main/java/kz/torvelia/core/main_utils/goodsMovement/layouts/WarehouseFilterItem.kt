/*
 * Draws one warehouse row of the filter from a list and an index, marking it selected when its id
 * is in the state's selection and sending a toggle with that id on tap.
 */
package kz.torvelia.core.main_utils.goodsMovement.layouts

import androidx.compose.runtime.Composable

import kz.torvelia.core.main_utils.goodsMovement.models.GoodsMovementState
import kz.torvelia.core.main_utils.goodsMovement.models.MovementAction
import kz.torvelia.core.main_utils.goodsMovement.models.Warehouse

@Composable
internal fun WarehouseFilterItem(
    index: Int,
    items: List<Warehouse>,
    state: GoodsMovementState,
    onAction: (MovementAction) -> Unit,
) {
    // items[index] throws when index is outside 0 until items.size.
    val warehouse = items[index]
    WarehouseFilterRow(
        title = warehouse.name,
        subtitle = listOf(warehouse.type, warehouse.address)
            .filter { it.isNotBlank() }
            .joinToString(" · "),
        selected = warehouse.id in state.selectedWarehouseIds,
        onClick = { onAction(MovementAction.ToggleWarehouse(warehouse.id)) },
    )
}
