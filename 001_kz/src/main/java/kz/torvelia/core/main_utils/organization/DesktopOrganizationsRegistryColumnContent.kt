/*
 * Draws the desktop organization registry panel: a search bar with a match counter and a column
 * picker, a selection toolbar, an optional sortable header, then loading skeletons or the row
 * list. Filtering, sorting and the id sets all arrive already computed through the constructor,
 * and every user action goes back out through callbacks. The only state written here is the two
 * MutableState holders for the columns menu and the visible columns. Selection changes are always
 * sent to onSelectedIdsChange as a complete new set, not as a single toggled id.
 */
package kz.torvelia.core.main_utils.organization

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kz.torvelia.core.theme.OptioThemeColors

internal class DesktopOrganizationsRegistryColumnContent(
    private val compactChrome: Boolean,
    private val selectedIds: Set<String>,
    private val filteredRows: List<OrganizationAdminRow>,
    private val rows: List<OrganizationAdminRow>,
    private val allVisibleSelected: Boolean,
    private val sortedRows: List<OrganizationAdminRow>,
    private val onCreateBranch: () -> Unit,
    private val onOpen: (OrganizationAdminRow) -> Unit,
    private val onEditBranch: (OrganizationAdminRow) -> Unit,
    private val onSelectedIdsChange: (Set<String>) -> Unit,
    private val filteredIds: Set<String>,
    private val useCompactRows: Boolean,
    private val sortColumn: OrganizationSortColumn,
    private val sortAscending: Boolean,
    private val onSort: (OrganizationSortColumn) -> Unit,
    private val isLoading: Boolean,
    private val colors: OptioThemeColors,
    private val summariesByBranch: Map<String, OrganizationBranchSummary>,
    private val balanceByBranch: Map<String, Long>,
    private val query: String,
    private val onQueryChange: (String) -> Unit,
    private val showColumnsMenu: MutableState<Boolean>,
    private val visibleColumns: MutableState<Set<OrganizationRegistryColumn>>,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(cardScope: ColumnScope) {
        Column(
            Modifier.fillMaxSize(),
        ) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(if (compactChrome) 8.dp else 12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                OutlinedTextField(
                    value = query,
                    onValueChange = onQueryChange,
                    modifier = Modifier
                        .weight(1f)
                        .heightIn(min = if (compactChrome) 48.dp else 56.dp),
                    singleLine = true,
                    label = { Text("Поиск: бренд, организация, телефон, ИИН") },
                )
                // Shows matching rows over all rows; for example, a query that keeps 4 of 20
                // organizations shows "4 / 20".
                Text(
                    "${filteredRows.size} / ${rows.size}",
                    color = colors.textSecondary,
                    fontWeight = FontWeight.Bold,
                )
                Box(contentAlignment = Alignment.TopStart) {
                    // showColumnsMenu is shared state: the button sets it to true, and the menu's
                    // dismiss request sets it back to false.
                    OutlinedButton(onClick = { showColumnsMenu.value = true }) {
                        Text("Колонки")
                    }
                    DropdownMenu(expanded = showColumnsMenu.value, onDismissRequest = { showColumnsMenu.value = false }) {
                        DesktopColumnsMenuItems(visibleColumns)
                    }
                }
            }

            OrganizationSelectionToolbar(
                selectedCount = selectedIds.size,
                filteredCount = filteredRows.size,
                totalCount = rows.size,
                allVisibleSelected = allVisibleSelected,
                hasVisibleRows = filteredRows.isNotEmpty(),
                selectedRows = sortedRows.filter { selectionKey(it) in selectedIds },
                onCreateBranch = onCreateBranch,
                onOpen = onOpen,
                onEditBranch = onEditBranch,
                onSelectVisible = { onSelectedIdsChange(selectedIds + filteredIds) },
                onClearSelection = { onSelectedIdsChange(emptySet()) },
            )

            // The header appears only in wide mode, so compact rows have no sort controls and no
            // select-all checkbox.
            if (!useCompactRows) {
                OrganizationTableHeader(
                    allVisibleSelected = allVisibleSelected,
                    hasVisibleRows = filteredRows.isNotEmpty(),
                    onSelectVisibleChange = { selected ->
                        onSelectedIdsChange(if (selected) selectedIds + filteredIds else selectedIds - filteredIds)
                    },
                    visibleColumns = visibleColumns.value,
                    sortColumn = sortColumn,
                    sortAscending = sortAscending,
                    onSort = onSort,
                )
            }

            // While loading, three skeleton cards with fixed per-index keys take the place of the
            // list.
            if (isLoading) {
                // Placeholder rows while loading.
                LazyColumn(
                    modifier = Modifier.weight(1f).fillMaxWidth(),
                    contentPadding = PaddingValues(12.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    items(3, key = { "organization-desktop-skeleton-$it" }) { OptioBranchCardSkeleton() }
                }
            } else {
                LazyColumn(Modifier.weight(1f).fillMaxWidth()) {
                    // The empty message is its own item; the items call below then adds zero rows,
                    // so both branches share one list.
                    if (sortedRows.isEmpty()) {
                        item(key = "organization-desktop-empty") {
                            DesktopEmptyOrganizationsMessage(colors = colors, onCreateBranch = onCreateBranch)
                        }
                    }
                    // The key joins the kind's name with the id, so two rows of different kinds
                    // that share an id still get distinct keys, which LazyColumn requires.
                    items(sortedRows.size, key = { idx -> "${sortedRows[idx].kind.name}${sortedRows[idx].id}" }) { idx ->
                        val row = sortedRows[idx]
                        // Every row receives the full branch summary and balance maps plus the
                        // whole selection set, and reports toggles through the same
                        // onSelectedIdsChange callback.
                        DesktopOrganizationRow(
                            row = row,
                            summaryByBranchId = summariesByBranch,
                            balanceByBranchId = balanceByBranch,
                            compact = useCompactRows,
                            selectedIds = selectedIds,
                            onSelectedIdsChange = onSelectedIdsChange,
                            onOpen = onOpen,
                            visibleColumns = visibleColumns.value,
                        )
                    }
                }
            }
        }
    }
}
