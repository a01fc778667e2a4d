/*
 * Builds the app's Material 3 theme from a device appearance snapshot. OptioAppTheme collects the
 * controller's snapshot and provides the controller through LocalDeviceAppearance.
 * OptioAppearancePreview then decides dark or light from the mode and the system setting, picks a
 * palette by brand and darkness, and installs it both as Optio colors and as a mapped
 * MaterialTheme scheme. ProvideOptioSystemAppearance only takes effect when it wraps the tree
 * above OptioAppearancePreview.
 */
package kz.torvelia.core.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember

// null means the real system dark-theme setting is used
private val LocalSystemAppearance = compositionLocalOf<Boolean?> { null }
/**
 * Code composed outside OptioAppearancePreview reads this default light palette from
 * optioColors().
 */
private val LocalOptioColors = compositionLocalOf { OptioPalette.Light }
val LocalBrandThemeId = compositionLocalOf { BrandThemeId.classic }

@Composable
fun OptioAppTheme(
    controller: DeviceAppearanceController,
    content: @Composable () -> Unit
) {
    // Each new snapshot emission recomposes the theme with the new mode and brand.
    val appearance by controller.snapshot.collectAsState()
    CompositionLocalProvider(LocalDeviceAppearance provides controller) {
        OptioAppearancePreview(appearance, content)
    }
}

@Composable
fun OptioAppearancePreview(appearance: DeviceAppearance, content: @Composable () -> Unit) {
    val mode = appearance.mode
    // A provided override wins over the device setting, so previews can force dark or light.
    val systemDark = LocalSystemAppearance.current ?: isSystemInDarkTheme()
    val dark = mode.isDark(systemDark)
    val brandId = appearance.brand.id
    // Keyed on brand and darkness, so the palette is resolved again only when one of them changes,
    // for example when the system turns dark while the mode follows it.
    val colors = remember(brandId, dark) { OptioPalette.resolve(brandId, dark) }
    val scheme = remember(colors) { colors.materialScheme() }
    CompositionLocalProvider(
        LocalOptioColors provides colors,
        LocalBrandThemeId provides brandId
    ) {
        MaterialTheme(
            colorScheme = scheme,
            content = content
        )
    }
}

@Composable
fun ProvideOptioSystemAppearance(systemDark: Boolean, content: @Composable () -> Unit) {
    CompositionLocalProvider(LocalSystemAppearance provides systemDark, content = content)
}

@Composable
fun optioColors(): OptioThemeColors = LocalOptioColors.current

/**
 * These non-composable variants always return the base light or dark palette and ignore the brand.
 */
fun optioColors(darkTheme: Boolean): OptioThemeColors = if (darkTheme) OptioPalette.Dark else OptioPalette.Light

@Composable
fun optioColorScheme(): ColorScheme {
    val colors = optioColors()
    return remember(colors) { colors.materialScheme() }
}

fun optioColorScheme(darkTheme: Boolean): ColorScheme = optioColors(darkTheme).materialScheme()

private fun OptioThemeColors.materialScheme(): ColorScheme {
    // Starting from the matching default scheme keeps the roles not overridden below consistent
    // with light or dark.
    val base = if (isDark) darkColorScheme() else lightColorScheme()
    return base.copy(
        primary = actionPrimary, onPrimary = onAction,
        primaryContainer = accentSoft, onPrimaryContainer = accent,
        secondary = textSecondary, onSecondary = appBackground,
        secondaryContainer = accentSoft, onSecondaryContainer = accent,
        tertiary = textSecondary, onTertiary = appBackground,
        tertiaryContainer = cardStrong, onTertiaryContainer = textPrimary,
        background = appBackground, onBackground = textPrimary,
        surface = panel, onSurface = textPrimary,
        surfaceVariant = cardStrong, onSurfaceVariant = textSecondary,
        surfaceTint = accent,
        error = danger, onError = onAction,
        errorContainer = dangerSoft, onErrorContainer = danger,
        outline = borderStrong, outlineVariant = border,
        surfaceContainer = panelAlt, surfaceContainerHigh = cardStrong,
        surfaceContainerHighest = cardStrong, surfaceContainerLow = panelAlt,
        surfaceContainerLowest = panel
    )
}
