/*
 * One resolved palette: the slots OptioPalette fills from brand tokens, and the role names the
 * screens read, each pointing at the slot it means.
 */
package kz.torvelia.core.theme

import androidx.compose.ui.graphics.Color

data class OptioThemeColors(
    val IsDark: Boolean,
    val Canvas: Color,
    val Surface: Color,
    val SurfaceRaised: Color,
    val SurfaceMuted: Color,
    val Header: Color,
    val Ink: Color,
    val InkSoft: Color,
    val InkQuiet: Color,
    val Line: Color,
    val LineStrong: Color,
    val Accent: Color,
    val AccentStrong: Color,
    val AccentSoft: Color,
    val Ok: Color,
    val Warn: Color,
    val Err: Color,
    val ErrSoft: Color,
    val Navigation: OptioNavigationColors,
    val Link: Color,
    val LinkVisited: Color,
    val FocusRing: Color,
    val OnAccent: Color
) {
    val isDark get() = IsDark
    // Role names equal to a slot name but for the first letter would share its JVM getter name.
    @get:JvmName("navigationRole")
    val navigation get() = Navigation

    val appBackground get() = Canvas
    val panel get() = Surface
    val panelAlt get() = SurfaceMuted
    val card get() = SurfaceRaised
    /** The header tone: a step stronger than card, used for selected, hovered and inset areas. */
    val cardStrong get() = Header
    val hover get() = Header

    val textPrimary get() = Ink
    val textSecondary get() = InkSoft
    val textMuted get() = InkQuiet
    val textTertiary get() = InkQuiet
    val text get() = Ink
    val text1 get() = Ink
    val text2 get() = InkSoft
    val foreground get() = Ink
    val mutedForeground get() = InkSoft

    val border get() = Line
    val borderStrong get() = LineStrong

    @get:JvmName("accentRole")
    val accent get() = Accent
    val primary get() = Accent
    val actionPrimary get() = Accent
    @get:JvmName("accentStrongRole")
    val accentStrong get() = AccentStrong
    val accentDark get() = AccentStrong
    @get:JvmName("accentSoftRole")
    val accentSoft get() = AccentSoft
    val onAction get() = OnAccent

    val success get() = Ok
    val warning get() = Warn
    val danger get() = Err
    val actionDanger get() = Err
    val dangerSoft get() = ErrSoft
}
