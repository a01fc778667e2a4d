/*
 * Places a popup beside its anchor. Horizontally it lines up with the anchor's end edge and is
 * kept inside the window. Vertically it sits gapPx below the anchor, or above it when below would
 * overflow.
 */
package kz.torvelia.core.main_utils.orders

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

internal class AnchoredDropdownPositionProvider(
    private val gapPx: Int = 5
) : PopupPositionProvider {
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize
    ): IntOffset {
        // A popup wider than the window gets maxX 0, so x becomes 0.
        val maxX = (windowSize.width - popupContentSize.width).coerceAtLeast(0)
        val desiredX = when (layoutDirection) {
            // Right edges line up: anchor right 300 and popup width 120 give x 180.
            LayoutDirection.Ltr -> anchorBounds.right - popupContentSize.width
            LayoutDirection.Rtl -> anchorBounds.left
        }
        val x = desiredX.coerceIn(0, maxX)

        val desiredBelowY = anchorBounds.bottom + gapPx
        val fitsBelow = desiredBelowY + popupContentSize.height <= windowSize.height
        val y = if (fitsBelow) {
            desiredBelowY
        } else {
            (anchorBounds.top - gapPx - popupContentSize.height).coerceAtLeast(0)
        }

        return IntOffset(x = x, y = y)
    }
}
