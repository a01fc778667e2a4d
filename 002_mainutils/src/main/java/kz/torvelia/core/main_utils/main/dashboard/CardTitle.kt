/*
 * Supplies a dashboard card header and a dashed-border modifier, which are independent. CardTitle
 * fills a full-width 56dp rounded box with the theme's strong card colour and centres the text,
 * while dashedBorderOutside strokes a dashed rounded rectangle around its element.
 */
package kz.torvelia.core.main_utils.main.dashboard

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.theme.optioColors

@Composable
fun CardTitle(text: String) {
    // Both the box fill and the text colour come from this one theme lookup.
    val c = optioColors()
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .background(c.cardStrong, RoundedCornerShape(12.dp)),
        contentAlignment = Alignment.Center
    ) {
        Text(text, color = c.textPrimary, fontSize = 16.sp)
    }
}

// Dashed rounded border drawn half a stroke width outside the element's bounds.
fun Modifier.dashedBorderOutside(
    color: Color = Color(0xFF001EFF),
    strokeWidth: Dp = 1.dp,
    cornerRadius: Dp = 12.dp,
    dashLength: Float = 15f,
    gapLength: Float = 15f,
): Modifier {
    // Dash and gap lengths are raw pixels, not dp, and phase 0 starts the pattern with a dash.
    val dashEffect = PathEffect.dashPathEffect(floatArrayOf(dashLength, gapLength), 0f)

    // drawBehind paints before the element's content, so content overlaps the border.
    return this.drawBehind {
        val sw = strokeWidth.toPx()
        val offset = sw / 2

        // With sw = 2px, the path runs from (-1,-1) at width+2 by height+2, and the centred stroke
        // covers -2..0, so its inner edge meets the bounds.
        drawRoundRect(
            color = color,
            topLeft = Offset(-offset, -offset),
            size = Size(size.width + sw, size.height + sw),
            cornerRadius = CornerRadius(cornerRadius.toPx(), cornerRadius.toPx()),
            style = Stroke(width = sw, pathEffect = dashEffect)
        )
    }
}
