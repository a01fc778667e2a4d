/*
 * The pieces DesktopOrganizationsRegistryColumnContent draws with: the selection key of a row,
 * the columns menu, the selection toolbar, the sortable header, one row, the loading card and the
 * empty message. Column cells come from one function, so the header and the rows stay in step.
 */
package kz.torvelia.core.main_utils.organization

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.theme.OptioThemeColors
import kz.torvelia.core.theme.optioColors

/** Rows of different kinds may share an id, so the kind is part of the key. */
internal fun selectionKey(row: OrganizationAdminRow): String = "${row.kind.name}:${row.id}"

/**
 * Draws the desktop organization registry from rows, per-branch summaries and balances that the
 * caller passes in, and keeps no state of its own: selection is a set of selectionKey strings and
 * the visible columns are a set, and both are owned by the caller. Header and row both filter
 * OrganizationRegistryColumn.entries the same way (visible, or NAME) and size each cell with
 * columnWeight, so their cells line up. Row text comes from cellText. The header turns a column
 * into a sort column by matching enum names, so only columns with a same-named
 * OrganizationSortColumn entry can be clicked. Changes go back through callbacks; only the columns
 * menu writes a state directly.
 */
private fun columnTitle(column: OrganizationRegistryColumn): String = organizationText(
    when (column) {
        OrganizationRegistryColumn.ID -> OrganizationText.LevelId
        OrganizationRegistryColumn.CODE -> OrganizationText.Code
        OrganizationRegistryColumn.NAME -> OrganizationText.Name
        OrganizationRegistryColumn.PHONE -> OrganizationText.Phone
        OrganizationRegistryColumn.EMAIL -> OrganizationText.Email
        OrganizationRegistryColumn.STATUS -> OrganizationText.Status
        OrganizationRegistryColumn.EMPLOYEES -> OrganizationText.Employees
        OrganizationRegistryColumn.WAREHOUSES -> OrganizationText.Warehouses
        OrganizationRegistryColumn.BALANCE -> OrganizationText.Balance
    },
)

/**
 * Weights are relative to the other visible cells. With NAME, ID and EMPLOYEES shown, the total is
 * 2.2 + 1.4 + 0.8 = 4.4, so NAME gets half the width left after the checkbox. CODE, EMPLOYEES and
 * WAREHOUSES fall to the 0.8 default.
 */
private fun columnWeight(column: OrganizationRegistryColumn): Float = when (column) {
    OrganizationRegistryColumn.NAME -> 2.2f
    OrganizationRegistryColumn.ID, OrganizationRegistryColumn.EMAIL -> 1.4f
    OrganizationRegistryColumn.PHONE, OrganizationRegistryColumn.STATUS, OrganizationRegistryColumn.BALANCE -> 1.1f
    else -> 0.8f
}

/**
 * Groups digits by threes from the right. It reverses the digits, cuts them into chunks of three,
 * joins the chunks with spaces and reverses back. For 1234567 that is "7654321", then "765 432 1",
 * then "1 234 567 ₸". For -1500 the result is "-1 500 ₸", and for 0 it is "0 ₸".
 */
internal fun formatTengeAmount(value: Long): String =
    (if (value < 0) "-" else "") + kotlin.math.abs(value).toString().reversed().chunked(3).joinToString(" ").reversed() + " ₸"

private fun cellText(
    column: OrganizationRegistryColumn,
    row: OrganizationAdminRow,
    summaries: Map<String, OrganizationBranchSummary>,
    balances: Map<String, Long>,
): String {
    // The organization's row sums its branches; a branch row shows its own numbers.
    val branchIds = if (row.kind == OrganizationKind.ROOT) summaries.keys else setOf(row.branchId)
    // For a ROOT row, counts and balance cover every entry in the maps passed in, whether or not
    // that branch is shown as a row. A branch id missing from a map counts as 0. For example, with
    // summaries a=3 and b=5 employees, the root shows 8, branch b shows 5 and a branch c with no
    // entry shows 0.
    return when (column) {
        OrganizationRegistryColumn.ID -> row.id
        OrganizationRegistryColumn.CODE -> row.code
        OrganizationRegistryColumn.NAME -> row.name
        OrganizationRegistryColumn.PHONE -> row.phone
        OrganizationRegistryColumn.EMAIL -> row.email
        OrganizationRegistryColumn.STATUS -> row.status
        OrganizationRegistryColumn.EMPLOYEES -> branchIds.sumOf { summaries[it]?.employees ?: 0 }.toString()
        OrganizationRegistryColumn.WAREHOUSES -> branchIds.sumOf { summaries[it]?.warehouses ?: 0 }.toString()
        OrganizationRegistryColumn.BALANCE -> formatTengeAmount(
            if (row.kind == OrganizationKind.ROOT) balances.values.sum() else balances[row.branchId] ?: 0,
        )
    }
}

/** Menu items that show or hide registry columns; the name column always stays. */
@Composable
internal fun ColumnScope.DesktopColumnsMenuItems(visibleColumns: MutableState<Set<OrganizationRegistryColumn>>) {
    // NAME is left out so it cannot be hidden. The header and rows add it back whatever the set
    // holds.
    OrganizationRegistryColumn.entries.filter { it != OrganizationRegistryColumn.NAME }.forEach { column ->
        val shown = column in visibleColumns.value
        DropdownMenuItem(
            text = { Text(columnTitle(column)) },
            leadingIcon = { Checkbox(checked = shown, onCheckedChange = null) },
            onClick = { visibleColumns.value = if (shown) visibleColumns.value - column else visibleColumns.value + column },
        )
    }
}

/**
 * Counts are shown exactly as the caller gives them; selectedCount is not taken from
 * selectedRows.size.
 */
@Composable
internal fun OrganizationSelectionToolbar(
    selectedCount: Int,
    filteredCount: Int,
    totalCount: Int,
    allVisibleSelected: Boolean,
    hasVisibleRows: Boolean,
    selectedRows: List<OrganizationAdminRow>,
    onCreateBranch: () -> Unit,
    onOpen: (OrganizationAdminRow) -> Unit,
    onEditBranch: (OrganizationAdminRow) -> Unit,
    onSelectVisible: () -> Unit,
    onClearSelection: () -> Unit,
) {
    val colors = optioColors()
    // Open and edit act on exactly one chosen row; edit only on a branch.
    val single = selectedRows.singleOrNull()
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Reads as selected, then filtered out of total, for example "…: 2 · 15 / 40".
        Text(
            "${organizationText(OrganizationText.Selected)}: $selectedCount · $filteredCount / $totalCount",
            color = colors.textSecondary, fontSize = 12.sp, modifier = Modifier.weight(1f),
        )
        // Select-all is hidden when no rows are visible or when every visible row is already
        // selected. Clear shows only while something is selected.
        if (hasVisibleRows && !allVisibleSelected) TextButton(onClick = onSelectVisible) { Text(organizationText(OrganizationText.SelectAll)) }
        if (selectedCount > 0) TextButton(onClick = onClearSelection) { Text(organizationText(OrganizationText.ClearSelection)) }
        // With two or more rows chosen, singleOrNull gives null, so View and Edit are both
        // disabled.
        OutlinedButton(onClick = { single?.let(onOpen) }, enabled = single != null) { Text(organizationText(OrganizationText.View)) }
        // Edit also stays disabled when the single selected row is the ROOT organization. The test
        // tag lets UI tests find this button.
        OutlinedButton(onClick = { single?.let(onEditBranch) }, enabled = single?.kind == OrganizationKind.BRANCH, modifier = Modifier.testTag("orgEditBranch")) {
            Text(organizationText(OrganizationText.Edit))
        }
        Button(onClick = onCreateBranch, modifier = Modifier.testTag("orgCreateBranch")) { Text(organizationText(OrganizationText.CreateBranch)) }
    }
}

@Composable
internal fun OrganizationTableHeader(
    allVisibleSelected: Boolean,
    hasVisibleRows: Boolean,
    onSelectVisibleChange: (Boolean) -> Unit,
    visibleColumns: Set<OrganizationRegistryColumn>,
    sortColumn: OrganizationSortColumn,
    sortAscending: Boolean,
    onSort: (OrganizationSortColumn) -> Unit,
) {
    val colors = optioColors()
    Row(Modifier.fillMaxWidth().background(colors.panelAlt).padding(horizontal = 12.dp), verticalAlignment = Alignment.CenterVertically) {
        // Requiring hasVisibleRows stops the box from showing checked when the list is empty,
        // where allVisibleSelected could be true because there is nothing to select.
        Checkbox(checked = allVisibleSelected && hasVisibleRows, onCheckedChange = onSelectVisibleChange, enabled = hasVisibleRows)
        OrganizationRegistryColumn.entries.filter { it in visibleColumns || it == OrganizationRegistryColumn.NAME }.forEach { column ->
            val sortable = OrganizationSortColumn.entries.firstOrNull { it.name == column.name }
            // Only the active sort column gets an arrow: ↑ when ascending, ↓ when descending.
            val arrow = if (sortable == sortColumn) (if (sortAscending) " ↑" else " ↓") else ""
            Text(
                columnTitle(column) + arrow, color = colors.textSecondary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold,
                modifier = Modifier.weight(columnWeight(column)).then(if (sortable != null) Modifier.clickable { onSort(sortable) } else Modifier),
            )
        }
    }
    HorizontalDivider(color = colors.border)
}

@Composable
internal fun DesktopOrganizationRow(
    row: OrganizationAdminRow,
    summaryByBranchId: Map<String, OrganizationBranchSummary>,
    balanceByBranchId: Map<String, Long>,
    compact: Boolean,
    selectedIds: Set<String>,
    onSelectedIdsChange: (Set<String>) -> Unit,
    onOpen: (OrganizationAdminRow) -> Unit,
    visibleColumns: Set<OrganizationRegistryColumn>,
) {
    val colors = optioColors()
    // The key includes the row kind, so a root row and a branch row with the same id are selected
    // separately.
    val key = selectionKey(row)
    val selected = key in selectedIds
    // Clicking the row opens it. Selection changes only through the checkbox.
    Row(
        Modifier.fillMaxWidth().background(if (selected) colors.cardStrong else colors.panel).clickable { onOpen(row) }
            .padding(horizontal = 12.dp, vertical = if (compact) 4.dp else 8.dp).testTag("orgRow-${row.name}"),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Sends the caller a whole new set with this key added or removed; the set passed in is
        // left unchanged.
        Checkbox(checked = selected, onCheckedChange = { onSelectedIdsChange(if (it) selectedIds + key else selectedIds - key) })
        // Compact mode ignores visibleColumns. It shows the name, then a line with code, status
        // and the formatted balance.
        if (compact) {
            Column(Modifier.weight(1f)) {
                Text(row.name, color = colors.textPrimary, fontWeight = FontWeight.SemiBold)
                Text("${row.code} · ${row.status} · ${cellText(OrganizationRegistryColumn.BALANCE, row, summaryByBranchId, balanceByBranchId)}", color = colors.textSecondary, fontSize = 12.sp)
            }
        } else {
            // Uses the same filter and weights as OrganizationTableHeader so each cell sits under
            // its title.
            OrganizationRegistryColumn.entries.filter { it in visibleColumns || it == OrganizationRegistryColumn.NAME }.forEach { column ->
                Text(
                    cellText(column, row, summaryByBranchId, balanceByBranchId),
                    color = colors.textPrimary, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis,
                    fontWeight = if (column == OrganizationRegistryColumn.NAME && row.kind == OrganizationKind.ROOT) FontWeight.SemiBold else FontWeight.Normal,
                    modifier = Modifier.weight(columnWeight(column)),
                )
            }
        }
    }
    HorizontalDivider(color = colors.border)
}

/**
 * Placeholder card with two border-colored bars, one of fixed width and one of full width. Its
 * size does not depend on any data.
 */
@Composable
internal fun OptioBranchCardSkeleton() {
    val colors = optioColors()
    Column(Modifier.fillMaxWidth().background(colors.panelAlt, RoundedCornerShape(10.dp)).padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Box(Modifier.width(220.dp).height(16.dp).background(colors.border, RoundedCornerShape(4.dp)))
        Box(Modifier.fillMaxWidth().height(12.dp).background(colors.border, RoundedCornerShape(4.dp)))
    }
}

@Composable
internal fun DesktopEmptyOrganizationsMessage(colors: OptioThemeColors, onCreateBranch: () -> Unit) {
    // Offers the same create-branch action as the toolbar. Colors come in as a parameter here
    // instead of from optioColors().
    Column(Modifier.fillMaxWidth().padding(32.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(organizationText(OrganizationText.EmptyTitle), color = colors.textPrimary, fontWeight = FontWeight.SemiBold)
        Text(organizationText(OrganizationText.EmptySubtitle), color = colors.textSecondary)
        Button(onClick = onCreateBranch) { Text(organizationText(OrganizationText.CreateBranch)) }
    }
}
