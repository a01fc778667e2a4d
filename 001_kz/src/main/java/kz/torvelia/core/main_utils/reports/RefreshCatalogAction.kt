/*
 * Reloads the module catalog. If the previously selected module key is still present, it hands
 * that module to loadModuleReport with all the builder state and forceReset = false. It then fills
 * the template list for the selected document, but only when that list is still empty. Everything
 * runs in one coroutine and marks its busy period with loading instead of running, so its flag is
 * separate from the one the preview, save and export actions use.
 */
package kz.torvelia.core.main_utils.reports

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kz.torvelia.core.operations.OperationReportBuilderDocumentDto
import kz.torvelia.core.operations.OperationReportBuilderExportDto
import kz.torvelia.core.operations.OperationReportBuilderFilterDto
import kz.torvelia.core.operations.OperationReportBuilderModuleDto
import kz.torvelia.core.operations.OperationReportBuilderPreviewDto
import kz.torvelia.core.operations.OperationReportBuilderSelectionDto
import kz.torvelia.core.operations.OperationReportBuilderTemplateDto
import kz.torvelia.core.operations.OptioOperationsApi

internal fun refreshCatalog(
    scope: CoroutineScope,
    api: OptioOperationsApi,
    loading: MutableState<Boolean>,
    modules: MutableState<List<OperationReportBuilderModuleDto>>,
    selectedModuleKey: MutableState<String>,
    selectedDocumentKey: MutableState<String>,
    preview: MutableState<OperationReportBuilderPreviewDto?>,
    exportResult: MutableState<OperationReportBuilderExportDto?>,
    exportProgressFormat: MutableState<String?>,
    mobileStep: MutableState<ReportMobileStep>,
    mobileFieldTarget: MutableState<ReportFieldTarget?>,
    rows: MutableState<List<OperationReportBuilderSelectionDto>>,
    columns: MutableState<List<OperationReportBuilderSelectionDto>>,
    filters: MutableState<List<OperationReportBuilderFilterDto>>,
    values: MutableState<List<OperationReportBuilderSelectionDto>>,
    message: MutableState<String>,
    messageIsError: MutableState<Boolean>,
    selectedDocument: OperationReportBuilderDocumentDto?,
    templates: MutableState<List<OperationReportBuilderTemplateDto>>,
) {
    scope.launch {
        loading.value = true
        try {
            // The modules are published before the selected module is looked up, so the catalog
            // updates even if loadModuleReport later throws.
            val loadedModules = api.reportBuilderModules().modules
            modules.value = loadedModules
            // If no loaded module matches the key, for example after that module was removed, the
            // selection and the builder state are left untouched.
            loadedModules.firstOrNull { it.key == selectedModuleKey.value }?.let { module -> loadModuleReport(api = api, module = module, selectedModuleKey = selectedModuleKey, selectedDocumentKey = selectedDocumentKey, preview = preview, exportResult = exportResult, exportProgressFormat = exportProgressFormat, mobileStep = mobileStep, mobileFieldTarget = mobileFieldTarget, rows = rows, columns = columns, filters = filters, values = values, message = message, messageIsError = messageIsError, forceReset = false) }
            // selectedDocument is a plain parameter captured when refreshCatalog was called. It
            // therefore reflects the document from before loadModuleReport ran, not any change
            // that call made.
            val document = selectedDocument
            if (templates.value.isEmpty() && document != null) templates.value = api.reportBuilderTemplates(document.module, document.key).templates
        } catch (error: Throwable) {
            message.value = reportUserError(error, REPORT_LOAD_ERROR)
            messageIsError.value = true
        } finally {
            loading.value = false
        }
    }
}
