/*
 * A serializable request that describes a report template: name, access type, optional id and
 * parent, module, document type, and row, column, filter, value and output-format selections.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Only name, module and documentType must appear when decoding; any omitted field takes its
 * default, for example accessType "ORGANIZATION" and all four output formats.
 */
@Serializable
data class OperationUpsertReportBuilderTemplateRequest(
    val id: String? = null,
    val name: String,
    val accessType: String = "ORGANIZATION",
    val parentTemplateId: String? = null,
    val module: String,
    val documentType: String,
    val rows: List<OperationReportBuilderSelectionDto> = emptyList(),
    val columns: List<OperationReportBuilderSelectionDto> = emptyList(),
    val filters: List<OperationReportBuilderFilterDto> = emptyList(),
    val values: List<OperationReportBuilderSelectionDto> = emptyList(),
    val outputFormats: List<String> = listOf("HTML", "EXCEL", "CSV", "XML"),
    val isDefault: Boolean = false
)
