/*
 * Renders one row of the admin users table inside a lazy list item, drawing a cell for each column
 * that the table view state currently marks as visible. The "active" column shows a localized
 * status chip, and every other column gets a text cell whose value comes from consoleValue.
 * Tapping anywhere on the row passes that user to onDetails.
 */
package kz.torvelia.core.main_utils.admin

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.main_utils.table.PersonalTableViewState

/** One row of the users table, highlighted when it is the selected user. */
@Composable
internal fun LazyItemScope.UsersTableItem(
    items: List<AdminUserRow>,
    index: Int,
    selected: AdminUserRow?,
    onDetails: (AdminUserRow) -> Unit,
    tableView: PersonalTableViewState,
) {
    // index must be a valid position in items, or this lookup throws.
    val user = items[index]
    // The highlight matches on user id, not on object identity, so a refreshed copy of the
    // selected user still shows as selected. A null selection leaves every row transparent.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (selected?.user?.id == user.user.id) adminAccent().copy(alpha = 0.10f) else Color.Transparent)
            .clickable(onClick = UserDetailsClick(onDetails, user))
            .padding(horizontal = 12.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Cell order and count follow visibleColumns, and each cell's width weight is looked up by
        // column id.
        tableView.visibleColumns.forEach { column ->
            when (column.id) {
                "active" -> Box(Modifier.weight(consoleColumnWeight(column.id)), contentAlignment = Alignment.TopStart) {
                    // The chip's label and its boolean state both come from the same isActive
                    // flag.
                    StatusChip(
                        if (user.user.isActive) {
                            localizedUiText("Активен", "Белсенді", "Active", "Etkin")
                        } else {
                            localizedUiText("Отключен", "Өшірілген", "Disabled", "Devre dışı")
                        },
                        user.user.isActive,
                    )
                }
                else -> TableCell(consoleValue(user, column.id), consoleColumnWeight(column.id), column.id == "name")
            }
        }
    }
    // The divider sits outside the Row, so it is neither highlighted nor clickable. It follows
    // every row, including the last one.
    HorizontalDivider(color = adminBorder())
}

/** Text of one users-table cell. */
internal fun consoleValue(row: AdminUserRow, columnId: String): String = when (columnId) {
    "name" -> row.user.fullName
    "phone" -> row.user.phone
    "company" -> row.organization.name
    "role" -> row.user.role
    "kind" -> row.user.kind
    "module" -> row.organization.module.title
    "branch" -> row.user.branchName
    "active" -> if (row.user.isActive) "✓" else "—"
    else -> ""
}
