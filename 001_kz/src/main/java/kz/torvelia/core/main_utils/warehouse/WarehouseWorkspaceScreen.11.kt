package kz.torvelia.core.main_utils.warehouse

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.theme.optioColors

// The DataTable composable: a horizontally scrolling table whose header cells sort the rows, with a lazy
// body, or an empty-state message when there are no rows.
// Members used here and declared elsewhere in the file:
// private fun MessageBox(text: String)
// private fun lazyRows(sortedRows: List<WarehouseTableRow>, colors: OptioThemeColors, scope: LazyListScope)
@Composable
internal fun DataTable(
    headers: List<String>,
    rows: List<List<String>>,
    sortRows: List<List<String>> = rows,
    emptyText: String,
) {
    val colors = optioColors()
    // Sort state starts on the first column, ascending, and is keyed on headers, so passing a
    // different header list resets it to column 0 ascending.
    var sortIndex by remember(headers) { mutableStateOf(0) }
    var ascending by remember(headers) { mutableStateOf(true) }
    // Re-sorting runs only when the rows, sort keys, column or direction change, not on every
    // recomposition.
    val sortedRows = remember(rows, sortRows, sortIndex, ascending) {
        // sortRows is matched to rows by index, so it can hold values that sort differently from
        // the displayed text; when it has fewer entries, the extra rows sort by their own cells
        // (with 3 rows and 2 sortRows, the third row uses its displayed cells).
        val tableRows = rows.mapIndexed { index, cells -> WarehouseTableRow(cells, sortRows.getOrNull(index) ?: cells) }
        // A row with no key at the sort column gets an empty string, which places it first when
        // ascending; ties fall back to the whole row's lowercased text joined with "|", so equal
        // keys still get a fixed order.
        val comparator = compareBy<WarehouseTableRow> { row -> row.sortKeys.getOrElse(sortIndex) { "" } }
            .thenBy { row -> row.cells.joinToString("|").lowercase() }
        // Descending reverses the whole comparator, so the tie-break order is reversed too.
        if (ascending) tableRows.sortedWith(comparator) else tableRows.sortedWith(comparator.reversed())
    }
    // Width is 170dp per column with a floor of 920dp: 5 columns give 920dp, 6 give 1020dp; the
    // outer Box scrolls horizontally when this is wider than the screen.
    val tableWidth = maxOf(920, headers.size * 170).dp
    Box(
        modifier = Modifier
            .fillMaxSize()
            .horizontalScroll(rememberScrollState()),
    ) {
        Column(
            modifier = Modifier
                .width(tableWidth)
                .fillMaxHeight(),
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(colors.cardStrong)
                    .padding(horizontal = 14.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Every header takes weight 1f, so all columns share the row width equally.
                headers.forEachIndexed { index, header ->
                    val sortMark = when {
                        // Only the active sort column shows a direction arrow.
                        sortIndex != index -> ""
                        ascending -> " ↑"
                        else -> " ↓"
                    }
                    Text(
                        text = header + sortMark,
                        modifier = Modifier
                            .weight(1f)
                            .clickable {
                                // Tapping the active column flips the direction; tapping another
                                // column selects it and starts ascending.
                                if (sortIndex == index) ascending = !ascending else {
                                    sortIndex = index
                                    ascending = true
                                }
                            },
                        color = colors.textSecondary,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            if (rows.isEmpty()) {
                MessageBox(emptyText)
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                ) {
                    // The LazyColumn's scope is passed explicitly so lazyRows can add items to it.
                    lazyRows(sortedRows, colors, this)
                }
            }
        }
    }
}
