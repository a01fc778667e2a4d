/*
 * Renders warehouse stock balances or movement documents as lazy lists of cards, and shows a
 * message box instead when the list is empty. Each composable reads the theme colors and remembers
 * a LazyListScope content lambda. That lambda hands item building to balanceCardItems or
 * documentCardItems, passing its own receiver as scope.
 */
package kz.torvelia.core.main_utils.warehouse

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kz.torvelia.core.main_utils.table.PersonalTableViewState
import kz.torvelia.core.operations.OperationMovementDocumentDto
import kz.torvelia.core.operations.OperationStockBalanceDto
import kz.torvelia.core.theme.optioColors

// Shows a message when there are no balances, otherwise a lazy column of balance cards.
@Composable
internal fun BalanceCards(balances: List<OperationStockBalanceDto>, emptyText: String, tableView: PersonalTableViewState) {
    val colors = optioColors()
    if (balances.isEmpty()) {
        MessageBox(emptyText)
        return
    }
    // remember compares its keys with equals, so a new list with the same elements keeps the old
    // lambda. A change in balances, colors or tableView builds a new one, and the LazyColumn then
    // rebuilds its items.
    val balanceContent: LazyListScope.() -> Unit = remember(balances, colors, tableView) {
        { ->
            balanceCardItems(
                balances = balances,
                colors = colors,
                tableView = tableView,
                scope = this
            )
        }
    }
    // Cards are 8dp apart, with 12dp of padding after the last card.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        contentPadding = PaddingValues(bottom = 12.dp),
        content = balanceContent
    )
}

// Shows a message when there are no documents, otherwise a lazy column of document cards.
@Composable
internal fun DocumentCards(documents: List<OperationMovementDocumentDto>, emptyText: String, tableView: PersonalTableViewState) {
    val colors = optioColors()
    if (documents.isEmpty()) {
        MessageBox(emptyText)
        return
    }
    // Uses the same keying rule as the balance lambda, with documents in place of balances.
    val documentContent: LazyListScope.() -> Unit = remember(documents, colors, tableView) {
        { ->
            documentCardItems(
                documents = documents,
                colors = colors,
                tableView = tableView,
                scope = this
            )
        }
    }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        contentPadding = PaddingValues(bottom = 12.dp),
        content = documentContent
    )
}
