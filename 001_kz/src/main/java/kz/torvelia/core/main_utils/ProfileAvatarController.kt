/*
 * Pairs the avatar preference store with a revision counter so that observers know when to reload
 * a saved preference.
 */
package kz.torvelia.core.main_utils

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object ProfileAvatarController {
    private val _revision = MutableStateFlow(0)
    val revision: StateFlow<Int> = _revision.asStateFlow()

    internal fun load(key: String): ProfileAvatarPreference = ProfileAvatarPreferenceStore.load(key)

    internal fun save(key: String, preference: ProfileAvatarPreference) {
        ProfileAvatarPreferenceStore.save(key, preference)
        // Bumped after the store write, so a reader that reloads on the new revision sees the
        // saved preference.
        _revision.value += 1
    }
}
