/*
 * Holds a report-builder preview request as kotlinx-serializable data: module, document type, row,
 * column and value selections, filters and a limit.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * When a field is missing from the input, its list decodes as empty and limit decodes as 100.
 */
@Serializable
data class OperationReportBuilderPreviewRequest(
    val module: String,
    val documentType: String,
    val rows: List<OperationReportBuilderSelectionDto> = emptyList(),
    val columns: List<OperationReportBuilderSelectionDto> = emptyList(),
    val filters: List<OperationReportBuilderFilterDto> = emptyList(),
    val values: List<OperationReportBuilderSelectionDto> = emptyList(),
    val limit: Int = 100
)
