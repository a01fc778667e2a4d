/*
 * Shows warehouse stock balances and movement documents either as cards or as a data table,
 * depending on the width available. Each composable first filters its list with a case-insensitive
 * query. It then measures the width with BoxWithConstraints and passes the filtered rows, shaped
 * by the personal table view's visible columns, to the card or table renderer.
 */
package kz.torvelia.core.main_utils.warehouse

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kz.torvelia.core.i18n.OptioStringKey
import kz.torvelia.core.main_utils.table.PersonalTableViewState
import kz.torvelia.core.operations.OperationMovementDocumentDto
import kz.torvelia.core.operations.OperationStockBalanceDto

// Narrow widths render cards; wider ones render a sortable data table.
@Composable
internal fun BalancesTable(balances: List<OperationStockBalanceDto>, query: String, tableView: PersonalTableViewState) {
    // A blank query keeps every balance; otherwise a case-insensitive substring match on product
    // name, warehouse name or SKU keeps it, so "abc" matches "ABC-1".
    val filtered = balances.filter {
        query.isBlank() || it.productName.contains(query, true) || it.warehouseName.contains(query, true) || it.sku.contains(query, true)
    }
    BoxWithConstraints(Modifier.fillMaxSize()) {
        val compact = maxWidth < 720.dp
        // In the table branch, each row holds display values and separate sort values, both in
        // visibleIds order, so they line up with the visible column titles.
        if (compact) BalanceCards(filtered, balancesTableText(OptioStringKey.WarehouseEmptyBalances), tableView)
        else DataTable(tableView.visibleColumns.map { it.title }, filtered.map { balance -> tableView.visibleIds.map { personalValue(balance, it) } }, filtered.map { balance -> tableView.visibleIds.map { personalSortValue(balance, it) } }, balancesTableText(OptioStringKey.WarehouseEmptyBalances))
    }
}

@Composable
internal fun DocumentsTable(title: String, documents: List<OperationMovementDocumentDto>, query: String, tableView: PersonalTableViewState) {
    // Documents match on number, warehouse name or counterparty name.
    val filtered = documents.filter {
        query.isBlank() || it.number.contains(query, true) || it.warehouseName.contains(query, true) || it.counterpartyName.contains(query, true)
    }
    // The "{title}" placeholder in the localized empty text is replaced with the caller's title.
    val emptyText = documentsTableText(OptioStringKey.WarehouseEmptyDocuments).replace("{title}", title)
    BoxWithConstraints(Modifier.fillMaxSize()) {
        val compact = maxWidth < 720.dp
        if (compact) DocumentCards(filtered, emptyText, tableView)
        else DataTable(tableView.visibleColumns.map { it.title }, filtered.map { document -> tableView.visibleIds.map { personalValue(document, it) } }, filtered.map { document -> tableView.visibleIds.map { personalSortValue(document, it) } }, emptyText)
    }
}
