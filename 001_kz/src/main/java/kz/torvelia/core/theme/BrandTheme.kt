/*
 * Bundles a theme id and assets with light and dark string maps; only this module can construct
 * it.
 */
package kz.torvelia.core.theme

class BrandTheme internal constructor(
    val id: BrandThemeId,
    val assets: PlatformAssets,
    internal val light: Map<String, String>,
    internal val dark: Map<String, String>,
)
