/*
 * A square toolbar button showing one icon; without an onClick the tap does nothing.
 */
package kz.torvelia.core.main_utils.goodsMovement.models

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.dp
import kz.torvelia.core.theme.optioColors

/**
 * Draws a 36dp card-coloured square with an 8dp rounded border and an 18dp icon, centred and
 * tinted with the secondary text colour.
 */
@Composable
fun ToolbarIcon(
    icon: Painter,
    contentDescription: String,
    onClick: () -> Unit = {}
) {
    val colors = optioColors()
    // Background and border get the same rounded shape, so the outline follows the fill. Clickable
    // comes after size, so the whole 36dp square responds to taps.
    Box(
        modifier = Modifier
            .size(36.dp)
            .background(colors.card, RoundedCornerShape(8.dp))
            .border(1.dp, colors.border, RoundedCornerShape(8.dp))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        // At 18dp inside a 36dp box, the icon leaves 9dp on each side.
        Icon(
            painter = icon,
            contentDescription = contentDescription,
            modifier = Modifier.size(18.dp),
            tint = colors.textSecondary
        )
    }
}
