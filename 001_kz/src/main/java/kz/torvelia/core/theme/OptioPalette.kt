/*
 * Turns brand theme tokens into OptioThemeColors. Dark and Light are resolved once for the classic
 * theme. resolve looks up the tokens for an id and mode, parses each named role as an opaque RGB
 * color, and fills every palette slot from those roles, reusing some roles in more than one slot.
 */
package kz.torvelia.core.theme

import androidx.compose.ui.graphics.Color

object OptioPalette {
    /**
     * Both are computed when the object is first accessed.
     */
    val Dark = resolve(BrandThemeId.classic, dark = true)
    val Light = resolve(BrandThemeId.classic, dark = false)

    fun resolve(id: BrandThemeId, dark: Boolean): OptioThemeColors {
        // A token "#1A2B3CFF" becomes "1A2B3C" after take(7) and drop(1), then 0xFF1A2B3C.
        // Characters past the seventh are ignored.
        val tokens = BrandThemeRegistry.tokens(id, dark)

        // Reads the "#RRGGBB" part of a token as an opaque color.
        fun color(role: String): Color =
            Color(tokens.get(role).take(7).drop(1).toLong(16) or 0xFF000000L)

        val actionText = color("accent-on")
        // SurfaceMuted shares "surface", Link shares "accent", LinkVisited shares "success-ink"
        // and FocusRing shares "danger-ink".
        return OptioThemeColors(
            IsDark = dark,
            Canvas = color("canvas"),
            Surface = color("surface"),
            SurfaceRaised = color("surface-raised"),
            SurfaceMuted = color("surface"),
            Header = color("header"),
            Ink = color("ink"),
            InkSoft = color("muted"),
            InkQuiet = color("quiet"),
            Line = color("line"),
            LineStrong = color("line-strong"),
            Accent = color("accent"),
            AccentStrong = color("accent-strong"),
            AccentSoft = color("accent-soft"),
            Ok = color("success-ink"),
            Warn = color("warning-ink"),
            Err = color("danger-ink"),
            ErrSoft = color("danger-bg"),
            Navigation = OptioNavigationColors(
                background = color("nav"),
                border = color("nav-line"),
                text = color("nav-ink"),
                muted = color("nav-muted"),
                selectedBackground = color("nav-selected"),
                selectedText = color("nav-on"),
                indicator = color("nav-accent")
            ),
            Link = color("accent"),
            LinkVisited = color("success-ink"),
            FocusRing = color("danger-ink"),
            OnAccent = actionText
        )
    }
}
