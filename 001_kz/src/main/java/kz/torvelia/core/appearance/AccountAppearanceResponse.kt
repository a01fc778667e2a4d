/*
 * Serializable wrapper whose appearance is null when the response carries none.
 */
package kz.torvelia.core.appearance

import kotlinx.serialization.Serializable

@Serializable
data class AccountAppearanceResponse(
    val appearance: AccountAppearance?,
)
