/*
 * Shows a report-builder list item on mobile that summarizes field counts for one field target and
 * delegates the rendering to ReportMobileFieldsLauncher. The class keeps caller-owned MutableState
 * for the four selection lists and for the mobile navigation. Invoking it reads those states,
 * derives the counts and passes two callbacks that write the navigation state.
 */
package kz.torvelia.core.main_utils.reports

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kz.torvelia.core.operations.OperationReportBuilderDocumentDto
import kz.torvelia.core.operations.OperationReportBuilderFieldDto
import kz.torvelia.core.operations.OperationReportBuilderFilterDto
import kz.torvelia.core.operations.OperationReportBuilderSelectionDto

/**
 * The state objects are shared with the caller, so writes made by the callbacks are seen wherever
 * the same states are read.
 */
private class ReportMobileFieldsItem(
    private val selectedDocument: OperationReportBuilderDocumentDto?,
    private val target: ReportFieldTarget,
    private val visibleFields: List<OperationReportBuilderFieldDto>,
    private val rows: MutableState<List<OperationReportBuilderSelectionDto>>,
    private val columns: MutableState<List<OperationReportBuilderSelectionDto>>,
    private val filters: MutableState<List<OperationReportBuilderFilterDto>>,
    private val values: MutableState<List<OperationReportBuilderSelectionDto>>,
    private val mobileStep: MutableState<ReportMobileStep>,
    private val mobileFieldTarget: MutableState<ReportFieldTarget?>,
    private val mobileFieldsExpanded: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // Counts only fields whose roles include the target's role, so 5 visible fields with 2
        // matching give 2. The total below counts every field of the selected document, or 0 when
        // no document is selected.
        val visibleCount = visibleFields.count { it.roles.contains(target.role) }
        // Reading each list's value during composition means a change to any of the four lists
        // recomposes this item. For example, 2 rows, 1 column, 0 filters and 3 values give a total
        // of 6.
        ReportMobileFieldsLauncher(
            selectedDocument = selectedDocument,
            target = target,
            visibleFieldCount = visibleCount,
            totalFieldCount = selectedDocument?.fields.orEmpty().size,
            totalSelectedCount = rows.value.size + columns.value.size + filters.value.size + values.value.size,
            rowsCount = rows.value.size,
            columnsCount = columns.value.size,
            filtersCount = filters.value.size,
            valuesCount = values.value.size,
            // Callbacks are recreated only when the target changes.
            onBack = remember(target) { { mobileStep.value = nextStep(target) } },
            onOpenPicker = remember(target) {
                { openMobilePicker(mobileFieldTarget, mobileStep, mobileFieldsExpanded, target) }
            }
        )
    }
}
