/*
 * Public snapshot of appearance sync: availability, toggles, the account appearance when known,
 * and current status.
 */
package kz.torvelia.core.theme

import kz.torvelia.core.appearance.AccountAppearance

data class AppearanceSyncState(
    val available: Boolean,
    val enabled: Boolean,
    val localOverride: Boolean,
    val account: AccountAppearance?,
    val status: AppearanceSyncStatus,
)
