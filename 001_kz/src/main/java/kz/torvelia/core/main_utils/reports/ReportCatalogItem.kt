/*
 * Draws the full-width report catalog as a lazy-list item and turns the user's picks into document
 * changes. The module list and the selected module key come from shared state. The highlighted
 * document comes from the selectedDocument passed in at construction. Picking a module or a
 * document both lead to applyDocument with resetConfiguration set, and every holder it needs is
 * passed along.
 */
package kz.torvelia.core.main_utils.reports

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import kz.torvelia.core.operations.OperationReportBuilderDocumentDto
import kz.torvelia.core.operations.OperationReportBuilderExportDto
import kz.torvelia.core.operations.OperationReportBuilderFilterDto
import kz.torvelia.core.operations.OperationReportBuilderModuleDto
import kz.torvelia.core.operations.OperationReportBuilderPreviewDto
import kz.torvelia.core.operations.OperationReportBuilderSelectionDto

/**
 * It keeps holders, not values, so the callbacks below act on the state as it is when the user
 * taps.
 */
internal class ReportCatalogItem(
    private val selectedDocument: OperationReportBuilderDocumentDto?,
    private val modules: MutableState<List<OperationReportBuilderModuleDto>>,
    private val selectedModuleKey: MutableState<String>,
    private val selectedDocumentKey: MutableState<String>,
    private val preview: MutableState<OperationReportBuilderPreviewDto?>,
    private val exportResult: MutableState<OperationReportBuilderExportDto?>,
    private val exportProgressFormat: MutableState<String?>,
    private val mobileStep: MutableState<ReportMobileStep>,
    private val mobileFieldTarget: MutableState<ReportFieldTarget?>,
    private val rows: MutableState<List<OperationReportBuilderSelectionDto>>,
    private val columns: MutableState<List<OperationReportBuilderSelectionDto>>,
    private val filters: MutableState<List<OperationReportBuilderFilterDto>>,
    private val values: MutableState<List<OperationReportBuilderSelectionDto>>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // Reading both values during composition means a change to the module list or to the
        // selected module key redraws the catalog.
        val list = modules.value
        val s = selectedModuleKey.value
        // The key comes from the selectedDocument constructor value, not from selectedDocumentKey,
        // so the highlight changes only when a new item is built. A null document is passed on as
        // an empty key.
        val s1 = selectedDocument?.key
        // onModuleSelected writes the module key before applyDocument runs. For a module with no
        // documents, only the module key changes, and the document key and configuration stay as
        // they were. onDocumentSelected makes the same applyDocument call with the chosen
        // document.
        ReportCatalogPanel(
            modules = list,
            selectedModuleKey = s,
            selectedDocumentKey = s1.orEmpty(),
            compact = false,
            onModuleSelected = { module ->
                selectedModuleKey.value = module.key
                // Selecting a module opens its first document, if any
                module.documents.firstOrNull()?.let { document ->
                    applyDocument(
                        selectedDocumentKey = selectedDocumentKey,
                        preview = preview,
                        exportResult = exportResult,
                        exportProgressFormat = exportProgressFormat,
                        mobileStep = mobileStep,
                        mobileFieldTarget = mobileFieldTarget,
                        selectedModuleKey = selectedModuleKey,
                        rows = rows,
                        columns = columns,
                        filters = filters,
                        values = values,
                        document = document,
                        resetConfiguration = true,
                    )
                }
            },
            onDocumentSelected = { document ->
                applyDocument(
                    selectedDocumentKey = selectedDocumentKey,
                    preview = preview,
                    exportResult = exportResult,
                    exportProgressFormat = exportProgressFormat,
                    mobileStep = mobileStep,
                    mobileFieldTarget = mobileFieldTarget,
                    selectedModuleKey = selectedModuleKey,
                    rows = rows,
                    columns = columns,
                    filters = filters,
                    values = values,
                    document = document,
                    resetConfiguration = true,
                )
            },
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
