/*
 * Carries one report export request: module, document type, row, column and value selections,
 * filters, and the output limit, format and file name.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * When decoding, omitted lists become empty, and a missing limit or format falls back to 5000 and
 * "CSV".
 */
@Serializable
data class OperationReportBuilderExportRequest(
    val module: String,
    val documentType: String,
    val rows: List<OperationReportBuilderSelectionDto> = emptyList(),
    val columns: List<OperationReportBuilderSelectionDto> = emptyList(),
    val filters: List<OperationReportBuilderFilterDto> = emptyList(),
    val values: List<OperationReportBuilderSelectionDto> = emptyList(),
    val limit: Int = 5000,
    val format: String = "CSV",
    val fileName: String = ""
)
