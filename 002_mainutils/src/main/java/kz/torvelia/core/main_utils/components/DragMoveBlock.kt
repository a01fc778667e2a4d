/*
 * Turns each drag delta into a candidate drop index. The delta is added to the shared offset,
 * converted into a number of whole rows and columns using the measured item size plus spacing, and
 * the target index is updated.
 */
package kz.torvelia.core.main_utils.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.geometry.Offset

internal class DragMoveBlock(
    private val spacingPx: Float,
    private val blocks: SnapshotStateList<DashboardBlockData>,
    private val dragOffset: MutableState<Offset>,
    private val draggingIndex: MutableState<Int?>,
    private val itemWidthPx: MutableState<Float>,
    private val itemHeightPx: MutableState<Float>,
    private val columns: MutableState<Int>,
    private val targetIndex: MutableState<Int?>
) : (Offset) -> Unit {
    override fun invoke(delta: Offset) {
        // The offset grows before the guards below, so the movement is kept even before the item
        // has been measured.
        dragOffset.value = dragOffset.value + delta
        val from = draggingIndex.value ?: return
        // Retargeting waits until the item size and the column count are known.
        if (itemWidthPx.value <= 0f || itemHeightPx.value <= 0f || columns.value <= 0) {
            return
        }
        // Number of whole grid cells the item has been dragged across
        val rowShift = (dragOffset.value.y / (itemHeightPx.value + spacingPx)).toInt()
        val colShift = (dragOffset.value.x / (itemWidthPx.value + spacingPx)).toInt()
        // With 3 columns, index 4, height 100, width 100, spacing 20 and an offset of (-130, 250),
        // rowShift is 2 and colShift is -1. That gives 9, which is clamped to the last index.
        val newIndex = (from + rowShift * columns.value + colShift).coerceIn(0, blocks.lastIndex)
        if (targetIndex.value != newIndex) {
            targetIndex.value = newIndex
        }
    }
}
