/*
 * Renders an admin user table: a toolbar with role and module filters, a sortable header, then a
 * lazily built list of rows. Filter and sort values live in caller-owned MutableState holders, and
 * the toolbar writes filter changes back into them. Rows arrive already sorted in sortedUsers,
 * while users is passed to the toolbar as the full list.
 */
package kz.torvelia.core.main_utils.admin

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import kz.torvelia.core.main_utils.table.PersonalTableViewState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import kz.torvelia.auth.api.BusinessModule
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.main_utils.table.PersonalTableViewButton

@Composable
internal fun BoxWithConstraintsScope.UsersTableContent(
    tableView: PersonalTableViewState,
    users: List<AdminUserRow>,
    sortedUsers: List<AdminUserRow>,
    selected: AdminUserRow,
    onDetails: (AdminUserRow) -> Unit,
    roleFilterDelegate: MutableState<String>,
    moduleFilterDelegate: MutableState<String>,
    sortDelegate: MutableState<ConsoleTableSort>,
) {
    // The table is never narrower than the sum of the visible columns' minimum widths.
    val tableMinContentWidth = tableView.visibleColumns.sumOf { consoleColumnMinWidth(it.id) }.dp
    // Takes the largest of the box width, a fixed floor and the column sum; for example, columns
    // summing to 900dp in a 600dp box give 900dp unless the floor is larger.
    val tableWidth = maxOf(maxWidth, UsersTableMinWidth, tableMinContentWidth)
    // Lets a table wider than the box be panned sideways; the remembered scroll state keeps the
    // offset across recompositions.
    Box(modifier = Modifier.fillMaxSize().horizontalScroll(rememberScrollState())) {
        Column(modifier = Modifier.width(tableWidth).fillMaxSize()) {
            // Reading the values here makes this content recompose whenever a filter changes.
            val roleFilter = roleFilterDelegate.value
            val moduleFilter = moduleFilterDelegate.value
            UserRegistryToolbar(
                users = users,
                visibleUsers = sortedUsers.size,
                tableView = tableView,
                roleFilter = roleFilter,
                moduleFilter = moduleFilter,
                onRoleFilterChange = { roleFilterDelegate.value = it },
                onModuleFilterChange = { moduleFilterDelegate.value = it },
            )
            TableHeader(usersTableHeaderContent(tableView, sortDelegate))
            // weight(1f) gives the list the height left after the toolbar and header, so only the
            // rows scroll vertically.
            LazyColumn(modifier = Modifier.weight(1f).fillMaxWidth()) {
                // Keying by user id keeps each row's state with its user when sorting reorders
                // rows, so ids must be unique within sortedUsers.
                items(
                    count = sortedUsers.size,
                    key = { index -> sortedUsers[index].user.id },
                    contentType = UsersTableContentTypeLookup(UsersTableNullKey, sortedUsers),
                    itemContent = UsersTableItemContent(
                        sortedUsers = sortedUsers,
                        selected = selected,
                        onDetails = onDetails,
                        tableView = tableView,
                    ),
                )
            }
        }
    }
}

/** The table is never narrower than this, however few columns are visible. */
internal val UsersTableMinWidth: Dp = 720.dp

/** Narrowest width in dp a column of the console tables may take. */
internal fun consoleColumnMinWidth(columnId: String): Int = when (columnId) {
    "name", "company" -> 200
    "active", "status" -> 100
    else -> 140
}

/** Item content of the users list: row index → UsersTableItem. */
internal fun UsersTableItemContent(
    sortedUsers: List<AdminUserRow>,
    selected: AdminUserRow,
    onDetails: (AdminUserRow) -> Unit,
    tableView: PersonalTableViewState,
): @Composable LazyItemScope.(Int) -> Unit = { index -> UsersTableItem(sortedUsers, index, selected, onDetails, tableView) }

/** Count of shown users, role and module filter chips ("" is all) and the column picker. */
@Composable
private fun UserRegistryToolbar(
    users: List<AdminUserRow>,
    visibleUsers: Int,
    tableView: PersonalTableViewState,
    roleFilter: String,
    moduleFilter: String,
    onRoleFilterChange: (String) -> Unit,
    onModuleFilterChange: (String) -> Unit,
) {
    val all = localizedUiText("Все", "Барлығы", "All", "Tümü")
    FlowRow(
        modifier = Modifier.fillMaxWidth().padding(12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Text(
            localizedUiText("Показано {shown} из {total}", "{total} ішінен {shown} көрсетілді", "Showing {shown} of {total}", "{total} içinden {shown}", "shown" to visibleUsers.toString(), "total" to users.size.toString()),
            color = adminTextSecondary(),
            fontSize = 12.sp,
            modifier = Modifier.padding(top = 8.dp),
        )
        (listOf("") + users.map { it.user.role }.distinct().sorted()).forEach { role ->
            FilterChip(selected = roleFilter == role, onClick = { onRoleFilterChange(role) }, label = { Text(role.ifBlank { all }) })
        }
        (listOf("") + BusinessModule.entries.map { it.name }).forEach { module ->
            FilterChip(
                selected = moduleFilter == module,
                onClick = { onModuleFilterChange(module) },
                label = { Text(BusinessModule.entries.firstOrNull { it.name == module }?.title ?: all) },
            )
        }
        PersonalTableViewButton(tableView)
    }
}
