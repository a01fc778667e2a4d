/*
 * Renders one dashboard grid cell that the user can long-press and drag to reorder. The cell takes
 * its item from items, dims itself while the shared draggingIndex equals its index, and during a
 * drag exchanges order values between two entries of sharedItems, keeping both entries at their
 * list positions.
 */
package kz.torvelia.core.main_utils.components

import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp

// Cell content of the reorderable dashboard grid: one draggable block per item.
@Composable
private fun LazyGridItemScope.DesktopDashboardReorderableItemContent(
    index: Int,
    items: List<DashboardItem>,
    draggingIndex: MutableState<Int?>,
    sharedItems: SnapshotStateList<DashboardItem>,
    tasks: List<UserTask>
) {
    val item = items[index]
    // Only the cell whose index matches the shared state is drawn at half alpha.
    val isDragging = draggingIndex.value == index

    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(4.dp)
            .graphicsLayer { if (isDragging) alpha = 0.5f }
            .pointerInput(Unit) {
                // Dragging starts only after a long press, so short touches leave the grid
                // untouched.
                var dragIndex = index
                detectDragGesturesAfterLongPress(
                    onDragStart = {
                        dragIndex = index
                        draggingIndex.value = index
                    },
                    onDragEnd = {
                        draggingIndex.value = null
                    },
                    onDragCancel = {
                        draggingIndex.value = null
                    },
                    onDrag = { change, _ ->
                        val newIndex = getDesktopDashboardDragTarget(
                            change.position.y,
                            sharedItems
                        )
                        if (newIndex != dragIndex) {
                            // The two order values are exchanged: with order 1 at dragIndex 1 and
                            // order 3 at newIndex 3, they become 3 and 1.
                            val current = sharedItems[dragIndex]
                            val target = sharedItems[newIndex]
                            sharedItems[dragIndex] = current.copy(order = target.order)
                            sharedItems[newIndex] = target.copy(order = current.order)
                            // Moving the dragging marker makes the target cell render as the
                            // dragged one.
                            draggingIndex.value = newIndex
                            dragIndex = newIndex
                        }
                    }
                )
            }
    ) {
        DashboardBlock(
            title = localizedTitle(item),
            content = { DashboardBlockBody(item, tasks) }
        )
    }
}
