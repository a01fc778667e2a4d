/*
 * Serializable container for the saved report builder templates of a module and document type.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class OperationReportBuilderTemplateListDto(
    val templates: List<OperationReportBuilderTemplateDto> = emptyList(),
)
