/*
 * Bundles a theme id and assets with light and dark string maps; only this module can construct
 * it.
 */
package kz.torvelia.core.theme

class BrandTheme internal constructor(
    val id: BrandThemeId,
    val assets: PlatformAssets,
    internal val lightTokens: Map<String, String>,
    internal val darkTokens: Map<String, String>,
)
