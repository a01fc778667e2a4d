/*
 * Checks that OptioPalette.resolve picks the dark or light palette by its flag, gives the green
 * brand a different accent in each mode, and returns OptioPalette.Dark for an unknown brand id in
 * dark mode.
 */
package kz.torvelia.core.theme

import androidx.compose.ui.graphics.Color
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class OptioPaletteTest {
    @Test
    fun resolveTakesTheModesSharedRolesAndTheBrandsAccentAndFallsBackToClassic() {
        val dark = OptioPalette.resolve(BrandThemeId("green"), dark = true)
        val light = OptioPalette.resolve(BrandThemeId("green"), dark = false)
        assertTrue(dark.isDark)
        assertFalse(light.isDark)
        // Compose reads these Long literals as 0xAARRGGBB, so the leading FF means fully opaque.
        assertEquals(Color(0xFF10151C), dark.appBackground)
        assertEquals(Color(0xFF8FE1C0), dark.accent)
        assertEquals(Color(0xFF08624B), light.accent)
        assertEquals(OptioPalette.Dark, OptioPalette.resolve(BrandThemeId("unknown"), dark = true))
    }
}
