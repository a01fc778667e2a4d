/*
 * Saves the current report plan as a named template and then reloads the template list so that it
 * includes the new entry. Validation and both API calls run inside one coroutine launched on the
 * given scope. running is set only around the network part.
 */
package kz.torvelia.core.main_utils.reports

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kz.torvelia.core.operations.OperationReportBuilderDocumentDto
import kz.torvelia.core.operations.OperationReportBuilderFilterDto
import kz.torvelia.core.operations.OperationReportBuilderSelectionDto
import kz.torvelia.core.operations.OperationReportBuilderTemplateDto
import kz.torvelia.core.operations.OptioOperationsApi

internal fun saveTemplate(
    selectedDocument: OperationReportBuilderDocumentDto?,
    scope: CoroutineScope,
    templateName: MutableState<String>,
    message: MutableState<String>,
    messageIsError: MutableState<Boolean>,
    running: MutableState<Boolean>,
    api: OptioOperationsApi,
    templateAccessType: MutableState<String>,
    parentTemplateId: MutableState<String?>,
    selectedModuleKey: MutableState<String>,
    rows: MutableState<List<OperationReportBuilderSelectionDto>>,
    columns: MutableState<List<OperationReportBuilderSelectionDto>>,
    filters: MutableState<List<OperationReportBuilderFilterDto>>,
    values: MutableState<List<OperationReportBuilderSelectionDto>>,
    templates: MutableState<List<OperationReportBuilderTemplateDto>>,
) {
    // Without a selected document nothing is saved and no message appears.
    val document = selectedDocument ?: return
    scope.launch {
        // A blank or whitespace-only name stops here before running is touched, so a rejected
        // input never marks the screen busy.
        if (templateName.value.isBlank()) {
            message.value = "Введите название шаблона."
            messageIsError.value = true
            return@launch
        }
        running.value = true
        try {
            api.saveReportBuilderTemplate(templateName.value, templateAccessType.value, parentTemplateId.value, buildReportPlan(document, selectedModuleKey.value, rows.value, columns.value, filters.value, values.value))
            // The reload uses the template query without arguments and sits in the same try as the
            // save. If the reload fails after a successful save, the user still sees the save
            // error message.
            templates.value = api.reportBuilderTemplates().templates
            message.value = ""
            messageIsError.value = false
        } catch (error: Throwable) {
            message.value = reportUserError(error, REPORT_SAVE_ERROR)
            messageIsError.value = true
        } finally {
            running.value = false
        }
    }
}
