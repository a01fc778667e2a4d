package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Only key and title are required when decoding; any other missing property takes its default, so
 * outputFormats becomes HTML, EXCEL, CSV and XML.
 */
@Serializable
data class OperationReportBuilderDocumentDto(
    val key: String,
    val module: String = "",
    val title: String,
    val description: String = "",
    val sourceEndpoint: String = "",
    val defaultDateField: String = "",
    val outputFormats: List<String> = listOf("HTML", "EXCEL", "CSV", "XML"),
    val fields: List<OperationReportBuilderFieldDto> = emptyList(),
)
