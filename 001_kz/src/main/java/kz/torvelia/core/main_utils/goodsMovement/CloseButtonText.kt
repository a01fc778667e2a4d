/*
 * Draws the close symbol as a large, light-weight glyph in the theme's accent colour.
 */
package kz.torvelia.core.main_utils.goodsMovement

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import kz.torvelia.core.theme.OptioThemeColors

/**
 * Private, and its RowScope receiver means it can only be called inside a Row.
 */
@Composable
private fun RowScope.CloseButtonText(colors: OptioThemeColors) {
    Text(
        text = "×",
        color = colors.accent,
        fontSize = 28.sp,
        fontWeight = FontWeight.Light
    )
}
