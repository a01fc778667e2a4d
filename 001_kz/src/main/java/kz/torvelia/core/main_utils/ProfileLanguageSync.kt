/*
 * Keeps the interface language in step with the signed-in user's profile. A choice is shown at
 * once, kept on the device and marked pending for the session's profile scope, then queued as a
 * QueuedProfileLanguageUpdate. While signed in, run() loads the profile (its language applies
 * unless a pending choice waits), then sends each queued choice to the profile, retrying with
 * growing pauses until the server takes it; only then is the pending mark cleared.
 */
package kz.torvelia.core.main_utils

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kz.torvelia.core.i18n.OptioStrings
import kz.torvelia.core.i18n.PROFILE_LANGUAGE_SYNC_INITIAL_RETRY_MS
import kz.torvelia.core.i18n.nextProfileLanguageRetryDelay
import kz.torvelia.core.i18n.profileLanguageSyncQueueDecision
import kz.torvelia.core.i18n.profileLanguageSyncScopeForSession
import kz.torvelia.core.operations.OperationUpdateMyProfileRequest
import kz.torvelia.core.operations.OperationUserDto
import kz.torvelia.core.operations.OptioCoreSessionStore
import kz.torvelia.core.operations.OptioOperationsApi

internal object ProfileLanguageSync {
    private val queued = MutableStateFlow<QueuedProfileLanguageUpdate?>(null)
    private val _profile = MutableStateFlow<OperationUserDto?>(null)

    /** The signed-in user's profile as the server last returned it. */
    val profile: StateFlow<OperationUserDto?> = _profile.asStateFlow()

    private fun scopeKey(): String? =
        OptioCoreSessionStore.snapshot.value?.let { profileLanguageSyncScopeForSession(it.userId, it.organizationId, _profile.value?.organizationId) }

    fun choose(code: String) {
        OptioStrings.setLanguage(code)
        val local = OptioStrings.preferenceCode()
        queued.value = QueuedProfileLanguageUpdate(local, OptioStrings.markPendingProfileLanguage(scopeKey(), local))
    }

    /** Replaces the kept profile after another write to it (birth date, avatar). */
    fun updated(profile: OperationUserDto) {
        _profile.value = profile
    }

    suspend fun run(api: OptioOperationsApi) {
        val loaded = api.getMyProfile().onSuccess { _profile.value = it }.getOrNull()
        val scope = scopeKey()
        loaded?.let { me ->
            OptioStrings.applyProfileLanguagePreference(me.preferredLanguage, scope, localOnly = false)
            // A choice still pending from an earlier run is sent again.
            if (queued.value == null) OptioStrings.pendingProfileLanguage(scope)?.let { queued.value = QueuedProfileLanguageUpdate(it, true) }
        }
        queued.collectLatest { update ->
            val decision = profileLanguageSyncQueueDecision(update?.code, update?.persisted ?: false, OptioStrings.pendingProfileLanguage(scope))
                ?: return@collectLatest
            var pause = PROFILE_LANGUAGE_SYNC_INITIAL_RETRY_MS
            while (true) {
                val saved = api.updateMyProfile(OperationUpdateMyProfileRequest(preferredLanguage = decision.code)).getOrNull()
                if (saved != null) {
                    _profile.value = saved
                    if (decision.durable) OptioStrings.clearPendingProfileLanguage(scope, decision.code)
                    break
                }
                delay(pause)
                pause = nextProfileLanguageRetryDelay(pause)
            }
        }
    }
}
