/*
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
            load = OptioThemePreferenceStore::loadAppearance,
            loadModeFallback = OptioThemePreferenceStore::loadMode,
            organizationId = organizationId,
            save = OptioThemePreferenceStore::saveAppearance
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
