/*
 * Builds a report plan from the current module, rows, columns, filters and values, asks the API
 * for a preview, and writes the outcome into Compose state. The work runs in a coroutine on the
 * given scope. running is true while it runs, and the finally block resets it along with
 * exportProgressFormat whatever the outcome.
 */
package kz.torvelia.core.main_utils.reports

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kz.torvelia.core.operations.OperationReportBuilderDocumentDto
import kz.torvelia.core.operations.OperationReportBuilderExportDto
import kz.torvelia.core.operations.OperationReportBuilderFilterDto
import kz.torvelia.core.operations.OperationReportBuilderPreviewDto
import kz.torvelia.core.operations.OperationReportBuilderSelectionDto
import kz.torvelia.core.operations.OptioOperationsApi

internal fun previewReport(
    selectedDocument: OperationReportBuilderDocumentDto?,
    scope: CoroutineScope,
    running: MutableState<Boolean>,
    message: MutableState<String>,
    messageIsError: MutableState<Boolean>,
    api: OptioOperationsApi,
    selectedModuleKey: MutableState<String>,
    rows: MutableState<List<OperationReportBuilderSelectionDto>>,
    columns: MutableState<List<OperationReportBuilderSelectionDto>>,
    filters: MutableState<List<OperationReportBuilderFilterDto>>,
    values: MutableState<List<OperationReportBuilderSelectionDto>>,
    preview: MutableState<OperationReportBuilderPreviewDto?>,
    exportResult: MutableState<OperationReportBuilderExportDto?>,
    exportProgressFormat: MutableState<String?>,
    mobileStep: MutableState<ReportMobileStep>,
) {
    // With no selected document the call does nothing and sets no message.
    val document = selectedDocument ?: return
    scope.launch {
        running.value = true
        try {
            // The state values are read when the coroutine runs, not when previewReport is called.
            preview.value = api.previewReportBuilder(buildReportPlan(document, selectedModuleKey.value, rows.value, columns.value, filters.value, values.value))
            // A stale export result is dropped only after a successful preview. On failure the
            // previous preview and export result stay as they were.
            exportResult.value = null
            if (isCompactPlatform()) mobileStep.value = ReportMobileStep.Preview
            message.value = ""
            messageIsError.value = false
        } catch (error: Throwable) {
            message.value = reportUserError(error, REPORT_PREVIEW_ERROR)
            messageIsError.value = true
        } finally {
            running.value = false
            exportProgressFormat.value = null
        }
    }
}
