/*
 * Loads a device appearance, saves changes under the scoped or legacy key, and publishes the
 * visible value as a StateFlow. A non-null AccountAppearanceSync value takes precedence over the
 * locally saved appearance, both at startup and after each apply.
 */
package kz.torvelia.core.theme

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Owns persistence of one device's [DeviceAppearance] and exposes the visible value,
 * which [AccountAppearanceSync] may override. Stored per organization+account when both
 * are known, otherwise under the legacy per-account key; reads fall back to the legacy key.
 */
class DeviceAppearanceController(
    accountId: String?,
    read: (String) -> String?,
    legacyMode: () -> OptioThemeMode,
    organizationId: String?,
    private val write: (String, String) -> Unit,
) {
    constructor(
        accountId: String?,
        read: (String) -> String?,
        legacyMode: () -> OptioThemeMode,
        write: (String, String) -> Unit,
    ) : this(accountId, read, legacyMode, null, write)

    // Only profiles with both an account and an organization get their own key and a
    // writable sync slot; others keep using the legacy per-account key.
    private val scoped = !accountId.isNullOrBlank() && !organizationId.isNullOrBlank()
    private val legacyKey = appearanceStorageKey(accountId)
    /**
     * For example, organization o1 and account a1 give appearanceStorageKey("o1|a1"); a blank
     * value on either side means the legacy key is used.
     */
    private val key = if (scoped) appearanceStorageKey("$organizationId|$accountId") else legacyKey
    /**
     * The scoped key is read first, and the legacy key only when it holds nothing, so appearances
     * saved under the older key still load.
     */
    private var local = DeviceAppearance.decode(read(key) ?: read(legacyKey), legacyMode())
    private val mutable = MutableStateFlow(local)
    val snapshot: StateFlow<DeviceAppearance> = mutable.asStateFlow()
    val accountSync = AccountAppearanceSync(
        scoped = scoped,
        read = { if (scoped) read("$key-sync") else null },
        save = { write("$key-sync", it) },
        applyEffective = { appearance -> mutable.value = appearance ?: local },
    )

    init {
        val startup = accountSync.effective()
        if (startup != null) {
            mutable.value = startup
        }
    }

    fun apply(appearance: DeviceAppearance) {
        write(key, appearance.encode())
        local = appearance
        val visible = accountSync.effective() ?: local
        mutable.value = visible
    }

    fun setMode(mode: OptioThemeMode) {
        // Copies the visible value, so the brand of a sync override can be saved locally along
        // with the new mode.
        apply(mutable.value.copy(mode = mode))
    }

    fun reset() {
        apply(DeviceAppearance(BrandThemeId.classic, OptioThemeMode.SYSTEM))
    }
}
