/*
 * Pairs a theme mode with its icon and description, visible only within this file.
 */
package kz.torvelia.core.theme

import androidx.compose.ui.graphics.vector.ImageVector

internal data class ThemeModeOption(
    val mode: OptioThemeMode,
    val icon: ImageVector,
    val contentDescription: String
)
