/*
 * Holds one device's saved brand id and theme mode, and converts them to and from a single
 * pipe-separated storage string.
 *
 * Supplies the device appearance controller to Compose. A static composition local may hold a
 * provided controller, and it defaults to null. When no controller is provided, a guest controller
 * is built and remembered, with its persistence wired to OptioThemePreferenceStore. A theme mode
 * is turned into dark or light using the system state.
 */
package kz.torvelia.core.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf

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

val LocalDeviceAppearance: ProvidableCompositionLocal<DeviceAppearanceController?> = staticCompositionLocalOf {
    null
}

/**
 * Null or blank ids share the "guest" key. Other ids become "account-" plus two lowercase hex
 * digits per UTF-8 byte, so "ab" gives "account-6162".
 */
fun appearanceStorageKey(accountId: String?): String {
    if (accountId.isNullOrBlank()) return "guest"
    return "account-" + accountId.encodeToByteArray().joinToString("") {
        (it.toInt() and 0xFF).toString(16).padStart(2, '0')
    }
}

@Composable
fun rememberDeviceAppearance(
    accountId: String?,
    organizationId: String? = null
): DeviceAppearanceController =
    remember(accountId, organizationId) {
        // Keyed on both ids, so changing either one builds a new controller.
        DeviceAppearanceController(
            accountId = accountId,
            read = OptioThemePreferenceStore::loadAppearance,
            legacyMode = OptioThemePreferenceStore::loadMode,
            organizationId = organizationId,
            write = OptioThemePreferenceStore::saveAppearance
        )
    }

/**
 * With no provider, falls back to a guest controller remembered in this composition.
 */
@Composable
fun currentDeviceAppearance(): DeviceAppearanceController =
    LocalDeviceAppearance.current ?: rememberDeviceAppearance(accountId = null)

fun OptioThemeMode.isDark(systemDark: Boolean): Boolean = when (this) {
    OptioThemeMode.DARK -> true
    OptioThemeMode.LIGHT -> false
    OptioThemeMode.SYSTEM -> systemDark
}
