package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Serializable report template for an organization, optionally tied to a branch, holding row,
 * column, filter and value selections for one module and document type. Any property with a
 * default may be left out of decoded input. A template without outputFormats therefore offers all
 * four formats, and missing timestamps read as 0.
 */
@Serializable
data class OperationReportBuilderTemplateDto(
    val id: String,
    val organizationId: String,
    val branchId: String? = null,
    val branchName: String = "",
    val name: String,
    val accessType: String = "ORGANIZATION",
    val createdByUserId: String? = null,
    val createdByName: String = "",
    val parentTemplateId: String? = null,
    val parentTemplateName: String = "",
    val module: String,
    val documentType: String,
    val rows: List<OperationReportBuilderSelectionDto> = emptyList(),
    val columns: List<OperationReportBuilderSelectionDto> = emptyList(),
    val filters: List<OperationReportBuilderFilterDto> = emptyList(),
    val values: List<OperationReportBuilderSelectionDto> = emptyList(),
    val outputFormats: List<String> = listOf("HTML", "EXCEL", "CSV", "XML"),
    val isDefault: Boolean = false,
    val createdAt: Long = 0L,
    val updatedAt: Long = 0L
)
