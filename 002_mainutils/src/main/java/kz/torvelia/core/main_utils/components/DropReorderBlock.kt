/*
 * Ends a drag. The dragged block moves to the last target index, the new order is reported, and
 * the drag state is always cleared.
 */
package kz.torvelia.core.main_utils.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.geometry.Offset

internal class DropReorderBlock(
    private val blocks: SnapshotStateList<DashboardBlockData>,
    private val onOrderChanged: (List<DashboardBlockData>) -> Unit,
    private val draggingIndex: MutableState<Int?>,
    private val targetIndex: MutableState<Int?>,
    private val dragOffset: MutableState<Offset>
) : () -> Unit {
    override fun invoke() {
        val from = draggingIndex.value
        val to = targetIndex.value
        if (from != null && to != null && from != to) {
            // The removal shifts later items down by one. For example, moving index 1 to 3 turns
            // [A,B,C,D] into [A,C,D,B].
            val item = blocks.removeAt(from)
            val insertIndex = if (to > from) to else to
            blocks.add(insertIndex, item)
            onOrderChanged(blocks.toList())
        }
        draggingIndex.value = null
        targetIndex.value = null
        dragOffset.value = Offset.Zero
    }
}
