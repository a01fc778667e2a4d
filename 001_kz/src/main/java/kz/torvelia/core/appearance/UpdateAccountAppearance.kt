/*
 * Serializable payload of theme id, appearance mode and expected revision.
 */
package kz.torvelia.core.appearance

import kotlinx.serialization.Serializable

@Serializable
data class UpdateAccountAppearance(val brandThemeId: String, val appearanceMode: AccountAppearanceMode, val expectedRevision: Long)
