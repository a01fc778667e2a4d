/*
 * Draws one cell of a lazy dashboard grid and connects it to drag-to-reorder. Every cell shares
 * the same mutable states: dragged index, target index, drag offset and measured cell size. A cell
 * reads these states to decide whether to lift itself, shift itself or show a tint. The remembered
 * handler objects write to the same states during a drag and report the new block order when it
 * ends.
 */
package kz.torvelia.core.main_utils.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import kz.torvelia.core.main_utils.main.LoginHistoryState
import kz.torvelia.core.theme.OptioThemeColors

/**
 * One instance serves every cell, and invoke is called with each cell's index, so the constructor
 * arguments are shared by all cells.
 */
internal class DashboardGridItem(
    private val items: List<DashboardBlockData>,
    private val colors: OptioThemeColors,
    private val draggingIndex: MutableState<Int?>,
    private val targetIndex: MutableState<Int?>,
    private val dragOffset: MutableState<Offset>,
    private val itemWidthPx: MutableState<Float>,
    private val itemHeightPx: MutableState<Float>,
    private val spacingPx: Float,
    private val onOrderChanged: (List<DashboardBlockData>) -> Unit,
    private val blocks: SnapshotStateList<DashboardBlockData>,
    private val columns: MutableState<Int>,
    private val loginHistoryState: LoginHistoryState
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // The index must be within items, or the lookup throws. Content comes from items, while
        // the handlers are given blocks.
        val block = items[index]
        // Highlighted only while a drag is in progress
        val isActiveTarget =
            targetIndex.value == index && draggingIndex.value != null
        // Only the cell whose index equals draggingIndex is true here. For example, with
        // draggingIndex 3, only cell 3 is lifted.
        val isDragging = draggingIndex.value == index

        // A zIndex of 2 draws the dragged cell over its neighbours while it is offset. The target
        // cell gets the accent colour at 0.18 alpha behind it.
        Box(
            modifier = Modifier
                .graphicsLayer(remember(isDragging) { DragGraphicsLayerBlock(isDragging, dragOffset) })
                .zIndex(if (isDragging) 2f else 0f)
                .then(
                    if (isActiveTarget)
                        Modifier.background(colors.accent.copy(alpha = 0.18f), RoundedCornerShape(12.dp))
                    else Modifier
                )
                .onGloballyPositioned(remember { ItemMeasureBlock(itemWidthPx, itemHeightPx) }),
            contentAlignment = Alignment.TopStart
        ) {
            // Each handler is rebuilt only when its key changes: index, spacingPx or
            // onOrderChanged. Its other arguments stay as they were captured when the handler was
            // first built.
            DashboardBlock(
                title = block.localizedTitle(),
                onDragStart = remember(index) { DragStartBlock(index, draggingIndex, dragOffset, targetIndex) },
                onDrag = remember(spacingPx) { DragMoveBlock(spacingPx, blocks, dragOffset, draggingIndex, itemWidthPx, itemHeightPx, columns, targetIndex) },
                onDragEnd = remember(onOrderChanged) { DropReorderBlock(blocks, onOrderChanged, draggingIndex, targetIndex, dragOffset) },
                content = {
                    RenderDashboardBlock(
                        block = block,
                        loginHistoryState = loginHistoryState,
                    )
                }
            )
        }
    }
}
