/*
 * Serializable import template: the entity type it imports and its title.
 */
package kz.torvelia.auth.api

import kotlinx.serialization.Serializable

@Serializable
data class ImportCenterTemplateDto(
    val entityType: String,
    val title: String = "",
    val columns: List<String> = emptyList(),
    val requiredColumns: List<String> = emptyList(),
)
