/*
 * Serializable set of the three appearance modes an account can hold.
 */
package kz.torvelia.core.appearance

import kotlinx.serialization.Serializable

@Serializable
enum class AccountAppearanceMode {
    LIGHT,
    DARK,
    SYSTEM,
}
