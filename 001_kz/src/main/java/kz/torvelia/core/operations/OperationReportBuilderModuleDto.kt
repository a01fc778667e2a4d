/*
 * Describes a report-builder module by key and title; a missing description or documents list
 * deserializes as empty.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class OperationReportBuilderModuleDto(
    val key: String,
    val title: String,
    val description: String = "",
    val documents: List<OperationReportBuilderDocumentDto> = emptyList()
)
