/*
 * Begins a drag for the item at index. The drop target starts at the item's own position, so an
 * immediate drop changes nothing.
 */
package kz.torvelia.core.main_utils.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

internal class DragStartBlock(
    private val index: Int,
    private val draggingIndex: MutableState<Int?>,
    private val dragOffset: MutableState<Offset>,
    private val targetIndex: MutableState<Int?>
) : () -> Unit {
    override fun invoke() {
        draggingIndex.value = index
        dragOffset.value = Offset.Zero
        targetIndex.value = index
    }
}
