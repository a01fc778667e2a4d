/*
 * Renders one lazy-list item holding the report workspace and passes it the current row, column,
 * filter and value lists along with callbacks that edit those lists. Data flows down as plain list
 * snapshots. Edits flow back up by assigning new lists to the same MutableState holders that the
 * item's creator owns, and that assignment triggers recomposition.
 */
package kz.torvelia.core.main_utils.reports

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import kz.torvelia.core.operations.OperationReportBuilderDocumentDto
import kz.torvelia.core.operations.OperationReportBuilderFieldDto
import kz.torvelia.core.operations.OperationReportBuilderFilterDto
import kz.torvelia.core.operations.OperationReportBuilderSelectionDto

/** Lazy list item that shows the report workspace and wires the remembered edit callbacks to the builder state. */
internal class ReportBuilderWorkspaceItem(
    private val selectedDocument: OperationReportBuilderDocumentDto,
    private val fieldByKey: Map<String, OperationReportBuilderFieldDto>,
    private val rows: MutableState<List<OperationReportBuilderSelectionDto>>,
    private val columns: MutableState<List<OperationReportBuilderSelectionDto>>,
    private val filters: MutableState<List<OperationReportBuilderFilterDto>>,
    private val values: MutableState<List<OperationReportBuilderSelectionDto>>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // Reading each state here, during composition, makes the item recompose whenever a list is
        // replaced.
        val rows1 = rows.value
        val columns1 = columns.value
        val filters1 = filters.value
        val values1 = values.value
        // A remember with no keys keeps the same lambda instances across recompositions. The
        // lambdas read rows.value when they are called, not the captured rows1, so they never act
        // on a stale list. Every entry with the key is dropped: rows [a, b, a] with remove "a"
        // gives [b], and an unknown key leaves the list unchanged.
        val onRemoveRow = remember { { key: String -> val current = rows.value; rows.value = current.filterNot { it.fieldKey == key }; Unit } }
        val onRemoveColumn = remember { { key: String -> val current = columns.value; columns.value = current.filterNot { it.fieldKey == key }; Unit } }
        val onRemoveFilter = remember { { key: String -> val current = filters.value; filters.value = current.filterNot { it.fieldKey == key }; Unit } }
        val onRemoveValue = remember { { key: String -> val current = values.value; values.value = current.filterNot { it.fieldKey == key }; Unit } }
        val onFilterValuesChange = remember {
            { key: String, selectedValues: List<String> ->
                val current = filters.value
                // Only the filters whose fieldKey matches get the new values, and order is kept.
                // For example, [x, y] with key "y" and ["1", "2"] gives [x, y(values = ["1",
                // "2"])]. Assigning a new list, rather than mutating one, is what observers
                // detect.
                filters.value =
                    current.map { filter -> if (filter.fieldKey == key) filter.copy(values = selectedValues) else filter }
                Unit
            }
        }
        ReportBuilderWorkspace(
            selectedDocument = selectedDocument,
            rows = rows1,
            columns = columns1,
            filters = filters1,
            values = values1,
            fieldByKey = fieldByKey,
            onRemoveRow = onRemoveRow,
            onRemoveColumn = onRemoveColumn,
            onRemoveFilter = onRemoveFilter,
            onRemoveValue = onRemoveValue,
            onFilterValuesChange = onFilterValuesChange,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
