package kz.torvelia.core.theme

import androidx.compose.ui.graphics.Color

/**
 * Groups the colors of the navigation area's surface, border, text, selection and indicator.
 */
data class OptioNavigationColors(
    val background: Color,
    val border: Color,
    val text: Color,
    val muted: Color,
    val selectedBackground: Color,
    val selectedText: Color,
    val indicator: Color
)
