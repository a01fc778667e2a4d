/*
 * Draws one warehouse row of a lazy list. Its selected and expanded states come from holders
 * shared by all rows, and its clicks toggle them.
 */
package kz.torvelia.core.main_utils.goodsMovement

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import kz.torvelia.core.main_utils.goodsMovement.models.Warehouse
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.ui.unit.sp
import kz.torvelia.core.main_utils.goodsMovement.layouts.WarehouseFilterRow
import kz.torvelia.core.theme.optioColors

@Composable
internal fun WarehouseItemContent(
    scope: LazyItemScope,
    index: Int,
    items: List<Warehouse>,
    selectedIds: MutableState<Set<String>>,
    expandedWarehouseId: MutableState<String?>,
) {
    val w = items[index]
    val isSel = selectedIds.value.contains(w.id)
    val isExpanded = expandedWarehouseId.value == w.id
    val onExpand = remember(w) {
        {
            // A single id holds the expanded row, so at most one row is open: tapping that row
            // clears the id, and tapping another row replaces it.
            expandedWarehouseId.value = if (expandedWarehouseId.value == w.id) null else w.id
        }
    }
    // Keyed on isSel because the lambda captures it; otherwise a stale flag keeps adding or
    // removing the id.
    val onSelect = remember(isSel, w) {
        {
            selectedIds.value = if (isSel) selectedIds.value - w.id else selectedIds.value + w.id
        }
    }

    WarehouseRow(
        warehouse = w,
        isSelected = isSel,
        isExpanded = isExpanded,
        onExpandClick = onExpand,
        onSelectClick = onSelect,
    )
}

// The selectable warehouse row with a toggle that shows its address under it.
@Composable
internal fun WarehouseRow(
    warehouse: Warehouse,
    isSelected: Boolean,
    isExpanded: Boolean,
    onExpandClick: () -> Unit,
    onSelectClick: () -> Unit,
) {
    Column {
        WarehouseFilterRow(
            title = warehouse.name,
            subtitle = listOf(warehouse.type, warehouse.code).filter { it.isNotBlank() }.joinToString(" · "),
            selected = isSelected,
            onClick = onSelectClick,
        )
        TextButton(onClick = onExpandClick) { Text(if (isExpanded) "▲" else "▼") }
        if (isExpanded) Text(warehouse.address.ifBlank { "—" }, color = optioColors().textSecondary, fontSize = 12.sp)
    }
}
