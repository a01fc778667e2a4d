/*
 * Turns a template-selection event into a call that applies the chosen template to the report
 * builder's shared state. The instance holds sixteen MutableState holders. Each time it is invoked
 * with a template, it hands all of them, plus that template, to
 * `ReportBuilderScreen$applyTemplate`. Because the holders are shared, composables that read them
 * pick up any writes on their next recomposition.
 */
package kz.torvelia.core.main_utils.reports

import androidx.compose.runtime.MutableState
import kz.torvelia.core.operations.OperationReportBuilderExportDto
import kz.torvelia.core.operations.OperationReportBuilderFilterDto
import kz.torvelia.core.operations.OperationReportBuilderPreviewDto
import kz.torvelia.core.operations.OperationReportBuilderSelectionDto
import kz.torvelia.core.operations.OperationReportBuilderTemplateDto

/** Reference to the screen's applyTemplate function, bound to the builder state it updates. */
private class TemplateSelectedHandler(
    private val selectedModuleKey: MutableState<String>,
    private val selectedDocumentKey: MutableState<String>,
    private val rows: MutableState<List<OperationReportBuilderSelectionDto>>,
    private val columns: MutableState<List<OperationReportBuilderSelectionDto>>,
    private val filters: MutableState<List<OperationReportBuilderFilterDto>>,
    private val values: MutableState<List<OperationReportBuilderSelectionDto>>,
    private val templateName: MutableState<String>,
    private val templateAccessType: MutableState<String>,
    private val parentTemplateId: MutableState<String>,
    private val preview: MutableState<OperationReportBuilderPreviewDto?>,
    private val exportResult: MutableState<OperationReportBuilderExportDto?>,
    private val exportProgressFormat: MutableState<String?>,
    private val message: MutableState<String>,
    private val messageIsError: MutableState<Boolean>,
    private val mobileStep: MutableState<ReportMobileStep>,
    private val mobileFieldTarget: MutableState<ReportFieldTarget?>,
) : (OperationReportBuilderTemplateDto) -> Unit {
    override fun invoke(p1: OperationReportBuilderTemplateDto) {
            // The arguments are positional, and several of them have the same type, such as the
            // five MutableState<String> holders and the four selection and filter lists. Their
            // order must match the parameter order of the target exactly. Swapping
            // selectedModuleKey and selectedDocumentKey, for example, would still compile but
            // would write into the wrong state.
            `ReportBuilderScreen$applyTemplate`(
                selectedModuleKey,
                selectedDocumentKey,
                rows,
                columns,
                filters,
                values,
                templateName,
                templateAccessType,
                parentTemplateId,
                preview,
                exportResult,
                exportProgressFormat,
                message,
                messageIsError,
                mobileStep,
                mobileFieldTarget,
                p1,
            )
    }
}
