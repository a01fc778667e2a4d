/*
 * Draws a grid item according to its drag state. While it is dragged, the layer follows the
 * accumulated drag offset and is drawn slightly enlarged with a shadow. Otherwise only its
 * translation is set back to zero.
 */
package kz.torvelia.core.main_utils.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.GraphicsLayerScope

internal class DragGraphicsLayerBlock(
    private val isDragging: Boolean,
    private val dragOffset: MutableState<Offset>
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        if (isDragging) {
            graphicsLayer.translationX = dragOffset.value.x
            graphicsLayer.translationY = dragOffset.value.y
            // A 5% enlargement and a raised shadow lift the dragged item above its neighbours.
            graphicsLayer.scaleX = 1.05f
            graphicsLayer.scaleY = 1.05f
            graphicsLayer.shadowElevation = 24f
        } else {
            graphicsLayer.translationX = 0f
            graphicsLayer.translationY = 0f
        }
    }
}
