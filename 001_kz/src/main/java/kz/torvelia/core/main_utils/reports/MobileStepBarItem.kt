/*
 * Draws the mobile step bar as a lazy-list item from the report builder's shared state. Each
 * composition reads the current step, the selected document and the four field lists, and passes
 * summaries of them to ReportMobileStepBar. Choosing a step writes back through the same
 * mobileStep holder.
 */
package kz.torvelia.core.main_utils.reports

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kz.torvelia.core.operations.OperationReportBuilderDocumentDto
import kz.torvelia.core.operations.OperationReportBuilderExportDto
import kz.torvelia.core.operations.OperationReportBuilderFilterDto
import kz.torvelia.core.operations.OperationReportBuilderPreviewDto
import kz.torvelia.core.operations.OperationReportBuilderSelectionDto

private class MobileStepBarItem(
    private val selectedDocument: OperationReportBuilderDocumentDto?,
    private val mobileStep: MutableState<ReportMobileStep>,
    private val rows: MutableState<List<OperationReportBuilderSelectionDto>>,
    private val columns: MutableState<List<OperationReportBuilderSelectionDto>>,
    private val filters: MutableState<List<OperationReportBuilderFilterDto>>,
    private val values: MutableState<List<OperationReportBuilderSelectionDto>>,
    private val preview: MutableState<OperationReportBuilderPreviewDto?>,
    private val exportResult: MutableState<OperationReportBuilderExportDto?>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // Reading mobileStep.value during composition subscribes this item to it, so the write in
        // onStepSelected redraws the bar with the new step.
        val step = mobileStep.value
        // A null document gives a null title, which orEmpty turns into an empty string.
        val s = selectedDocument?.title
        // The field count is the sum of the four list sizes: 2 rows, 1 column, 0 filters and 3
        // values give 6. hasPreview is true once either a preview or an export result exists.
        ReportMobileStepBar(
            current = step,
            selectedDocumentTitle = s.orEmpty(),
            selectedFieldCount = rows.value.size + columns.value.size + filters.value.size + values.value.size,
            hasPreview = preview.value != null || exportResult.value != null,
            onStepSelected = { newStep ->
                mobileStep.value = newStep
            },
        )
    }
}
