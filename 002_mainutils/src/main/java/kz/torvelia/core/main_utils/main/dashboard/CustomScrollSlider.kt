/*
 * Draws a horizontal slider in Compose. A rounded track is filled in proportion to where value
 * sits in valueRange, a white ring thumb is shifted by the same fraction, and a drag handler maps
 * the pointer's x position back into the range. The slider keeps no state of its own: the caller
 * owns value and must pass each onValueChange result back in for the fill and thumb to move. The
 * drawing lambdas and the pointer handler are remembered, keyed on what they capture.
 */
package kz.torvelia.core.main_utils.main.dashboard

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.ranges.ClosedFloatingPointRange

@Composable
fun CustomScrollSlider(
    modifier: Modifier = Modifier,
    value: Float,
    onValueChange: (Float) -> Unit,
    valueRange: ClosedFloatingPointRange<Float>,
    trackHeight: Dp = 12.dp,
    thumbRadius: Dp = 10.dp,
    activeColor: Color = Color(0xFF001EFF),
    inactiveColor: Color = Color(0xFFD0D3FF)
) {
    // Value is one of the keys, so this lambda is rebuilt on every value change; without it the
    // track would keep drawing the old fill.
    val drawTrack = remember<DrawScope.() -> Unit>(
        inactiveColor,
        trackHeight,
        value,
        valueRange,
        activeColor
    ) {
        {
            val trackHeightPx = trackHeight.toPx()

            drawRoundRect(
                color = inactiveColor,
                size = size.copy(height = trackHeightPx),
                cornerRadius = CornerRadius(
                    trackHeightPx / 2,
                    trackHeightPx / 2
                )
            )

            // Fraction of the range covered. For example, 25 in 0f..100f gives 0.25, and the
            // filled bar spans a quarter of the width. A range whose start equals its end divides
            // by zero here.
            val progress =
                ((value - valueRange.start) /
                        (valueRange.endInclusive - valueRange.start))

            drawRoundRect(
                color = activeColor,
                size = Size(
                    width = size.width * progress,
                    height = trackHeightPx
                ),
                cornerRadius = CornerRadius(
                    trackHeightPx / 2,
                    trackHeightPx / 2
                )
            )
        }
    }

    val density = LocalDensity.current
    // The radius is needed in pixels to work out the thumb offset, which is converted back to dp
    // when it is applied.
    val thumbRadiusPx = with(density) { thumbRadius.toPx() }

    val pointerHandler = remember(
        valueRange,
        onValueChange
    ) {
        PointerInputEventHandler {
            // Each drag event maps x across the full width onto the range. For example, x 150 in a
            // 300 px box with range 0..100 gives 50. Positions left of the box or past its width
            // are clamped to the range ends. Only drags are detected, so a tap alone changes
            // nothing.
            detectDragGestures { change, _ ->
                val newValue =
                    valueRange.start +
                            (change.position.x / size.width) *
                            (valueRange.endInclusive - valueRange.start)

                onValueChange(
                    newValue.coerceIn(
                        valueRange.start,
                        valueRange.endInclusive
                    )
                )
            }
        }
    }

    BoxWithConstraints(
        modifier = modifier
            .height(trackHeight)
            .drawBehind(drawTrack)
            .pointerInput(Unit, pointerHandler),
        contentAlignment = Alignment.CenterStart
    ) {

        val trackWidthPx = with(density) { maxWidth.toPx() }

        val progress =
            ((value - valueRange.start) /
                    (valueRange.endInclusive - valueRange.start))

        // The thumb's left edge runs from 0 to the width minus two radii. For example, on a 300
        // px track with a 10 px radius, progress 1 places it at 280 px.
        val thumbOffset = progress * (trackWidthPx - 2 * thumbRadiusPx)

        val drawThumb = remember<DrawScope.() -> Unit>(activeColor) {
            {
                // The ring radius is inset by half of the 4 dp stroke, so the stroke stays inside
                // the thumb's circle.
                drawCircle(
                    color = activeColor,
                    radius = size.minDimension / 2 - 2.dp.toPx(),
                    style = Stroke(width = 4.dp.toPx())
                )
            }

        }

        Box(
            modifier = Modifier
                .offset(
                    x = with(density) { thumbOffset.toDp() },
                    y = 0.dp
                )
                .size(thumbRadius * 2)
                .background(Color.White, RoundedCornerShape(50))
                .drawBehind(drawThumb)

        )
    }
}
