/*
 * Records an item's measured size from its layout coordinates so that drag offsets can be
 * converted into grid cells.
 */
package kz.torvelia.core.main_utils.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates

internal class ItemMeasureBlock(
    private val itemWidthPx: MutableState<Float>,
    private val itemHeightPx: MutableState<Float>
) : (LayoutCoordinates) -> Unit {
    override fun invoke(coords: LayoutCoordinates) {
        // Measures again only while either dimension is still zero, so the first nonzero
        // measurement is kept.
        if (itemWidthPx.value == 0f || itemHeightPx.value == 0f) {
            itemWidthPx.value = coords.size.width.toFloat()
            itemHeightPx.value = coords.size.height.toFloat()
        }
    }
}
