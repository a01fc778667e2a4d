/*
 * Serializable preview of an import: what would happen to each row.
 */
package kz.torvelia.auth.api

import kotlinx.serialization.Serializable

@Serializable
data class ImportCenterPreviewDto(
    val rows: List<ImportCenterPreviewRowDto> = emptyList(),
)
