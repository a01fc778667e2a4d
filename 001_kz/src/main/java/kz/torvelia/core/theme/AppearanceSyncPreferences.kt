/*
 * Persisted appearance sync settings, serializable with kotlinx.serialization; every field has a
 * default, so an empty record decodes as sync disabled.
 */
package kz.torvelia.core.theme

import kotlinx.serialization.Serializable
import kz.torvelia.core.appearance.AccountAppearance
import kz.torvelia.core.appearance.UpdateAccountAppearance

@Serializable
internal data class AppearanceSyncPreferences(
    val enabled: Boolean = false,
    val localOverride: Boolean = false,
    val confirmed: AccountAppearance? = null,
    val pending: UpdateAccountAppearance? = null,
    val conflict: Boolean = false,
)
