/*
 * Wraps the report builder's shared screen state in a callable that applies a saved template.
 * ApplyTemplateReference keeps sixteen MutableState holders. When it is invoked with a template,
 * it passes all of them and the template to applyTemplate in one call. It holds the holders rather
 * than their values, so each call works on what the state contains at that moment.
 */
package kz.torvelia.core.main_utils.reports

import androidx.compose.runtime.MutableState
import kz.torvelia.core.operations.OperationReportBuilderExportDto
import kz.torvelia.core.operations.OperationReportBuilderFilterDto
import kz.torvelia.core.operations.OperationReportBuilderPreviewDto
import kz.torvelia.core.operations.OperationReportBuilderSelectionDto
import kz.torvelia.core.operations.OperationReportBuilderTemplateDto

/**
 * Implements the function type (OperationReportBuilderTemplateDto) -> Unit, so an instance can be
 * given anywhere a template callback is expected, without a lambda that captures all sixteen
 * holders.
 */
internal class ApplyTemplateReference(
    private val selectedModuleKey: MutableState<String>,
    private val selectedDocumentKey: MutableState<String>,
    private val rows: MutableState<List<OperationReportBuilderSelectionDto>>,
    private val columns: MutableState<List<OperationReportBuilderSelectionDto>>,
    private val filters: MutableState<List<OperationReportBuilderFilterDto>>,
    private val values: MutableState<List<OperationReportBuilderSelectionDto>>,
    private val templateName: MutableState<String>,
    private val templateAccessType: MutableState<String>,
    private val parentTemplateId: MutableState<String?>,
    private val preview: MutableState<OperationReportBuilderPreviewDto?>,
    private val exportResult: MutableState<OperationReportBuilderExportDto?>,
    private val exportProgressFormat: MutableState<String?>,
    private val message: MutableState<String>,
    private val messageIsError: MutableState<Boolean>,
    private val mobileStep: MutableState<ReportMobileStep>,
    private val mobileFieldTarget: MutableState<ReportFieldTarget?>,
) : (OperationReportBuilderTemplateDto) -> Unit {
    override fun invoke(template: OperationReportBuilderTemplateDto) {
        // Every argument is passed by name, so their order here need not match applyTemplate's
        // parameters. Adding a holder means adding both a constructor field and a named argument
        // here.
        applyTemplate(
            selectedModuleKey = selectedModuleKey,
            selectedDocumentKey = selectedDocumentKey,
            rows = rows,
            columns = columns,
            filters = filters,
            values = values,
            templateName = templateName,
            templateAccessType = templateAccessType,
            parentTemplateId = parentTemplateId,
            preview = preview,
            exportResult = exportResult,
            exportProgressFormat = exportProgressFormat,
            message = message,
            messageIsError = messageIsError,
            mobileStep = mobileStep,
            mobileFieldTarget = mobileFieldTarget,
            template = template,
        )
    }
}
