/*
 * Serializable preview of one import row: its number, natural key, planned action and errors.
 */
package kz.torvelia.auth.api

import kotlinx.serialization.Serializable

@Serializable
data class ImportCenterPreviewRowDto(
    val rowNumber: Int,
    val action: String = "",
    val naturalKey: String = "",
    val errors: List<String> = emptyList(),
)
