/*
 * Serializable account setting that pairs a brand theme id with a display mode and revision
 * metadata.
 */
package kz.torvelia.core.appearance

import kotlinx.serialization.Serializable

@Serializable
data class AccountAppearance(
    val brandThemeId: String,
    val appearanceMode: AccountAppearanceMode,
    val revision: Long,
    val updatedAt: String,
    val schemaVersion: Int,
)
