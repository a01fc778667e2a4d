/*
 * Exports the current report plan in the requested format and stores the returned export result in
 * state. While the request is in flight, exportProgressFormat holds that format, so readers of the
 * state can see which format is being exported. The finally block clears it together with running.
 */
package kz.torvelia.core.main_utils.reports

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kz.torvelia.core.operations.OperationReportBuilderDocumentDto
import kz.torvelia.core.operations.OperationReportBuilderExportDto
import kz.torvelia.core.operations.OperationReportBuilderFilterDto
import kz.torvelia.core.operations.OperationReportBuilderSelectionDto
import kz.torvelia.core.operations.OptioOperationsApi

internal fun export(
    selectedDocument: OperationReportBuilderDocumentDto?,
    scope: CoroutineScope,
    running: MutableState<Boolean>,
    exportProgressFormat: MutableState<String?>,
    message: MutableState<String>,
    messageIsError: MutableState<Boolean>,
    api: OptioOperationsApi,
    selectedModuleKey: MutableState<String>,
    rows: MutableState<List<OperationReportBuilderSelectionDto>>,
    columns: MutableState<List<OperationReportBuilderSelectionDto>>,
    filters: MutableState<List<OperationReportBuilderFilterDto>>,
    values: MutableState<List<OperationReportBuilderSelectionDto>>,
    templateName: MutableState<String>,
    exportResult: MutableState<OperationReportBuilderExportDto?>,
    format: String,
) {
    // With no selected document there is no export and no message.
    val document = selectedDocument ?: return
    scope.launch {
        running.value = true
        exportProgressFormat.value = format
        try {
            // When the template name is blank, the export name falls back to the document name.
            // With an empty template name and a document named Sales, the name becomes "Отчёт
            // Sales".
            val exported = api.exportReportBuilder(
                name = templateName.value.ifBlank { "Отчёт ${document.title}" },
                format = format,
                plan = buildReportPlan(document, selectedModuleKey.value, rows.value, columns.value, filters.value, values.value),
            )
            // exportResult changes only on success, so a failed export keeps the previous result.
            exportResult.value = exported
            message.value = ""
            messageIsError.value = false
        } catch (error: Throwable) {
            message.value = reportUserError(error, REPORT_EXPORT_ERROR)
            messageIsError.value = true
        } finally {
            running.value = false
            exportProgressFormat.value = null
        }
    }
}
