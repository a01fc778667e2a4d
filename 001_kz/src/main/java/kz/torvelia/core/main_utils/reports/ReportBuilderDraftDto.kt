/*
 * Holds an unfinished report builder setup for one module and document type as a serializable
 * value: the chosen rows, columns, values and filters.
 */
package kz.torvelia.core.main_utils.reports

import kotlinx.serialization.Serializable
import kz.torvelia.core.operations.OperationReportBuilderFilterDto
import kz.torvelia.core.operations.OperationReportBuilderSelectionDto

/**
 * Every list defaults to empty, so JSON without those keys still decodes.
 */
@Serializable
data class ReportBuilderDraftDto(
    val module: String,
    val documentType: String,
    val rows: List<OperationReportBuilderSelectionDto> = emptyList(),
    val columns: List<OperationReportBuilderSelectionDto> = emptyList(),
    val filters: List<OperationReportBuilderFilterDto> = emptyList(),
    val values: List<OperationReportBuilderSelectionDto> = emptyList(),
    val updatedAt: Long = 0L,
)
