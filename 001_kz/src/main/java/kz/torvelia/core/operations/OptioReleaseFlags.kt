/*
 * Holds the latest release flag map as a state flow and answers whether a named feature is on.
 * update replaces the whole map and clear empties it. Because missing keys count as enabled, an
 * empty map after clear turns every feature on.
 */
package kz.torvelia.core.operations

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object OptioReleaseFlags {
    const val MOBILE_VISITS_MAP: String = "mobile_visits_map"
    const val BIOMETRIC_UNLOCK: String = "biometric_unlock"
    const val OFFLINE_ORDER_SYNC: String = "offline_order_sync"
    const val REPORT_BUILDER: String = "report_builder"
    const val DESKTOP_ADMIN_CONSOLE: String = "desktop_admin_console"

    private val _state = MutableStateFlow<Map<String, Boolean>>(emptyMap())
    val state: StateFlow<Map<String, Boolean>> = _state.asStateFlow()

    fun update(flags: Map<String, Boolean>) {
        _state.value = flags
    }

    /** Flags missing from the map count as enabled. */
    fun isEnabled(key: String, flags: Map<String, Boolean> = _state.value): Boolean = flags[key] ?: true

    fun clear() {
        _state.value = emptyMap()
    }
}
