/*
 * Holds one device's saved brand id and theme mode, and converts them to and from a single
 * pipe-separated storage string.
 */
package kz.torvelia.core.theme

data class DeviceAppearance(
    val savedBrandId: BrandThemeId,
    val mode: OptioThemeMode,
) {
    /** Resolves the saved id, falling back to the classic brand when it is unknown. */
    val brand: BrandTheme get() = BrandThemeRegistry.resolve(savedBrandId)

    internal fun encode(): String = savedBrandId.value + "|" + mode.storageValue

    companion object {
        internal fun decode(value: String?, legacyMode: OptioThemeMode): DeviceAppearance {
            val parts = value?.split('|', limit = 2)
            // A null value or a blank id part falls back to the classic id.
            val id = BrandThemeId(parts?.firstOrNull()?.takeIf { it.isNotBlank() } ?: BrandThemeId.classic.value)
            // A missing mode part, or a null from fromStorage, falls back to legacyMode; limit = 2
            // leaves any later pipes inside this part.
            val mode = parts?.getOrNull(1)?.let(OptioThemeMode::fromStorage) ?: legacyMode
            return DeviceAppearance(id, mode)
        }
    }
}
