/*
 * Pairs each menu accent with colors for both themes. Dark theme derives icon, fill and border
 * from the end color, while light theme uses the separate lightInk and lightContainer values.
 */
package kz.torvelia.core.main_utils

import androidx.compose.ui.graphics.Color

enum class ProfileMenuTone(
    val start: Color,
    val end: Color,
    val lightInk: Color,
    val lightContainer: Color
) {
    Blue(Color(0xFF54B9FF), Color(0xFF2467FF), Color(0xFF245FAF), Color(0xFFEAF2FF)),
    Purple(Color(0xFFE88BFF), Color(0xFF6F36FF), Color(0xFF7050A8), Color(0xFFF2ECFB)),
    Green(Color(0xFF80F2B2), Color(0xFF158E6A), Color(0xFF24735F), Color(0xFFE7F5F0)),
    Orange(Color(0xFFFFA65F), Color(0xFFE34652), Color(0xFFB44D54), Color(0xFFFFECEE)),
    Cyan(Color(0xFF44F3FF), Color(0xFF0877D9), Color(0xFF246E96), Color(0xFFE8F4FA)),
    Red(Color(0xFFFF8585), Color(0xFFD92F47), Color(0xFFC6383F), Color(0xFFFFEBED));

    fun iconColor(isDark: Boolean): Color = if (isDark) end else lightInk
    /**
     * In dark mode the container is end at 20% opacity and the border is end at 50%. In light mode
     * the border is lightInk at 22%.
     */
    fun containerColor(isDark: Boolean): Color = if (isDark) end.copy(alpha = 0.20f) else lightContainer
    fun borderColor(isDark: Boolean): Color = if (isDark) end.copy(alpha = 0.50f) else lightInk.copy(alpha = 0.22f)
}
