/*
 * Keeps one account's appearance choice in step with a remote AccountAppearanceSource while
 * persisting sync preferences through the save callback. Callers queue intents with publish or
 * publishConflict, which store a pending request and bump a refresh counter. A running synchronize
 * collects that counter and reads the remote, then either confirms, marks a conflict or sends the
 * update, retrying some failures with backoff. Every preference change goes through change, which
 * saves, re-applies the effective appearance and republishes state, so preferences is the single
 * shared source for both.
 */
package kz.torvelia.core.theme

import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.serialization.json.Json
import kz.torvelia.core.appearance.AccountAppearance
import kz.torvelia.core.appearance.AccountAppearanceMode
import kz.torvelia.core.appearance.UpdateAccountAppearance
import kz.torvelia.core.appearance.appearanceBrandIds

/**
 * Serializes one account's appearance transactions.
 * Local visual state is published only after the persisted transition accepts it.
 */
class AccountAppearanceSync(
  private val scoped: Boolean,
  read: () -> String?,
  private val save: (String) -> Unit,
  private val applyEffective: (DeviceAppearance?) -> Unit,
) {
  private val refresh = MutableStateFlow(0L)
  private var source: AccountAppearanceSource? = null
  /**
   * Missing or undecodable stored JSON falls back to default preferences instead of failing
   * construction.
   */
  private var preferences: AppearanceSyncPreferences = runCatching {
    read()?.let { Json.decodeFromString(AppearanceSyncPreferences.serializer(), it) }
  }.getOrNull() ?: AppearanceSyncPreferences()
  /**
   * Must be initialized after preferences, because stateFor reads them; source is still null here,
   * so active starts false.
   */
  private val mutable = MutableStateFlow(stateFor(defaultStatus()))

  val state: StateFlow<AppearanceSyncState> = mutable.asStateFlow()

  fun refresh() {
    // A StateFlow drops equal values, so incrementing always emits and makes collectLatest cancel
    // any running attempt and start over.
    refresh.value += 1L
  }

  fun enable() {
    change(preferences.copy(enabled = true, localOverride = false))
    refresh()
  }

  fun keepLocal() {
    change(preferences.copy(enabled = false, localOverride = false, pending = null, conflict = false))
    refresh()
  }

  fun setLocalOverride(enabled: Boolean) {
    // An override only matters while account sync is enabled, so it is ignored otherwise.
    if (!preferences.enabled) return
    change(preferences.copy(localOverride = enabled))
  }

  fun useAccount() {
    change(preferences.copy(enabled = true, localOverride = false, pending = null, conflict = false))
    refresh()
  }

  /** Queues this local change as the account's persistent intent when it is eligible. */
  fun publish(value: DeviceAppearance, baseRevision: Long) {
    // During an unresolved conflict, ordinary edits are dropped; the conflict must be settled
    // through publishConflict, useAccount or keepLocal.
    if (!scoped || value.savedBrandId.value !in appearanceBrandIds || preferences.conflict) return
    queue(value, baseRevision)
  }

  /** Keeps the conflict resolution on the same rendered value after the server snapshot replaces the base. */
  fun publishConflict(baseRevision: Long) {
    val pending = preferences.pending ?: return
    if (!preferences.conflict) return
    queue(deviceAppearance(pending.brandThemeId, pending.appearanceMode), baseRevision)
  }

  private fun queue(value: DeviceAppearance, baseRevision: Long) {
    val request = UpdateAccountAppearance(
      brandThemeId = value.savedBrandId.value,
      appearanceMode = AccountAppearanceMode.valueOf(value.mode.name),
      expectedRevision = baseRevision,
    )
    change(
      preferences.copy(
        enabled = true,
        localOverride = false,
        pending = request,
        conflict = false,
      ),
    )
    refresh()
  }

  /** Runs the remote lifecycle for a stable account source until its scope is cancelled. */
  suspend fun synchronize(active: AccountAppearanceSource) {
    if (!scoped) return
    source = active
    updateState(defaultStatus())
    try {
      refresh.collectLatest {
        // Waits are measured from the previous failure, so the attempts start about 0, 2, 10 and
        // 30 seconds after a refresh; after the fourth failure the loop ends without resetting the
        // status.
        for (delayMillis in listOf(0L, 2_000L, 8_000L, 20_000L)) {
          delay(delayMillis)
          // A later synchronize call may have replaced the source during the wait, so this run
          // stops.
          if (source !== active) return@collectLatest
          updateState(
            if (preferences.conflict) AppearanceSyncStatus.CONFLICT else AppearanceSyncStatus.SYNCING,
          )
          try {
            synchronizeOnce(active)
            return@collectLatest
          } catch (cancelled: CancellationException) {
            throw cancelled
          } catch (error: Exception) {
            if (source !== active) return@collectLatest
            // Failures other than AppearanceRequestFailed, and server statuses of 500 or above,
            // are retried only while a request is queued and unconflicted; for example, 503 shows
            // PENDING and waits, while 409 shows ERROR and stops.
            val shouldRetry = (error !is AppearanceRequestFailed || error.status >= 500) &&
              preferences.pending != null && !preferences.conflict
            updateState(
              when {
                preferences.conflict -> AppearanceSyncStatus.CONFLICT
                shouldRetry -> AppearanceSyncStatus.PENDING
                else -> AppearanceSyncStatus.ERROR
              },
            )
            if (!shouldRetry) return@collectLatest
          }
        }
      }
    } finally {
      // Only the run that still owns the source clears it, so a newer synchronize is not reset.
      if (source === active) {
        source = null
        updateState(defaultStatus())
      }
    }
  }

  private suspend fun synchronizeOnce(active: AccountAppearanceSource) {
    val remote = active.read()
    if (source !== active) return
    val current = preferences
    val pending = current.pending
    if (pending == null) {
      change(current.copy(confirmed = remote))
      return
    }
    if (current.conflict) {
      change(current.copy(confirmed = remote))
      return
    }
    // The server already holds the requested values, so the intent is complete without sending
    // anything.
    if (remote?.brandThemeId == pending.brandThemeId && remote.appearanceMode == pending.appearanceMode) {
      change(current.copy(confirmed = remote, pending = null))
      return
    }
    val remoteRevision = remote?.revision ?: 0L
    // Absent remote data counts as revision 0. For example, a request expecting revision 4 against
    // a remote at revision 5 becomes a conflict and is not sent.
    if (remoteRevision != pending.expectedRevision) {
      change(current.copy(confirmed = remote, conflict = true))
      return
    }
    val result = active.update(pending)
    // Applies the response only when this source is still active and no newer intent replaced the
    // pending request while the update was awaited.
    if (source === active && preferences.pending == pending) {
      change(
        preferences.copy(
          confirmed = result.appearance,
          pending = if (result.conflicted) pending else null,
          conflict = result.conflicted,
        ),
      )
    }
  }

  private fun change(next: AppearanceSyncPreferences) {
    // Saves only real changes, but the effective appearance and state are refreshed on every call.
    if (next != preferences) {
      save(Json.encodeToString(AppearanceSyncPreferences.serializer(), next))
      preferences = next
    }
    applyEffective(effective())
    updateState(defaultStatus())
  }

  /** Account appearance to apply, or null when the local choice wins. */
  internal fun effective(): DeviceAppearance? {
    // Returning null here lets the device's local choice win. A pending request is preferred over
    // the confirmed value, so a queued change is shown before the server accepts it.
    if (!preferences.enabled || preferences.localOverride) return null
    val pending = preferences.pending
    return pending?.let { deviceAppearance(it.brandThemeId, it.appearanceMode) }
      ?: preferences.confirmed?.let { deviceAppearance(it.brandThemeId, it.appearanceMode) }
  }

  private fun defaultStatus(): AppearanceSyncStatus = when {
    preferences.conflict -> AppearanceSyncStatus.CONFLICT
    preferences.pending != null -> AppearanceSyncStatus.PENDING
    else -> AppearanceSyncStatus.READY
  }

  private fun updateState(status: AppearanceSyncStatus) {
    mutable.value = stateFor(status)
  }

  private fun stateFor(status: AppearanceSyncStatus) = AppearanceSyncState(
    available = source != null,
    enabled = preferences.enabled,
    localOverride = preferences.localOverride,
    account = preferences.confirmed,
    status = status,
  )
}

/**
 * Maps between the account and device enums by constant name, so both enums must use matching
 * names or valueOf throws.
 */
private fun deviceAppearance(brand: String, mode: AccountAppearanceMode) = DeviceAppearance(
  BrandThemeId(brand),
  OptioThemeMode.valueOf(mode.name),
)
