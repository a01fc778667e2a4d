/*
 * Serializable list of the import templates the import center offers.
 */
package kz.torvelia.auth.api

import kotlinx.serialization.Serializable

@Serializable
data class ImportCenterCatalogDto(
    val templates: List<ImportCenterTemplateDto> = emptyList(),
)
