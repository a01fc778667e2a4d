/*
 * Private helpers for the warehouse workspace screen. They look up text through OptioStrings, add
 * lazy-list items for warehouse, balance and movement-document cards and for plain table rows, and
 * read and write Compose MutableState holders. They also toggle the column sort and handle submit
 * and dismiss for the create-warehouse dialog. Each card builder passes the whole list plus an
 * index to its per-item function and gives each item a stable key. The dialog keeps name, address,
 * default flag, saving flag and error in separate holders: submit sets saving before calling
 * onCreate, and dismissal is refused while saving is true.
 */
package kz.torvelia.core.main_utils.warehouse

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import kz.torvelia.core.i18n.OptioStringKey
import kz.torvelia.core.i18n.OptioStrings
import kz.torvelia.core.main_utils.table.PersonalTableViewState
import kz.torvelia.core.operations.OperationMovementDocumentDto
import kz.torvelia.core.operations.OperationStockBalanceDto
import kz.torvelia.core.operations.OperationUpsertWarehouseRequest
import kz.torvelia.core.operations.OperationWarehouseDto
import kz.torvelia.core.theme.OptioThemeColors

internal fun warehouseTabStripText(key: OptioStringKey): String = OptioStrings.t(key)

internal fun OptioStringKey.mobileWarehouseText(): String = OptioStrings.t(this)

internal fun warehouseWorkspaceContentText(key: OptioStringKey): String = OptioStrings.t(key)

internal fun warehousesTableText(key: OptioStringKey): String = OptioStrings.t(key)

internal fun warehouseCardsText(key: OptioStringKey): String = OptioStrings.t(key)

/**
 * Compose requires lazy-list keys to be unique within the list, so two warehouses with the same id
 * would fail when the list is laid out.
 */
private fun warehouseCardKey(warehouse: OperationWarehouseDto): Any = warehouse.id

private fun LazyListScope.warehouseCardItems(
    warehouses: List<OperationWarehouseDto>,
    colors: OptioThemeColors,
    tableView: PersonalTableViewState,
) {
    // The key lambda reads the list by index, so an item's remembered state follows its warehouse
    // when the list is reordered rather than staying at its old position.
    items(
        count = warehouses.size,
        key = { index -> warehouseCardKey(warehouses[index]) },
    ) { index ->
        warehouseCardItem(
            warehouses = warehouses,
            colors = colors,
            tableView = tableView,
            index = index,
        )
    }
}

internal fun balancesTableText(key: OptioStringKey): String = OptioStrings.t(key)

internal fun documentsTableText(key: OptioStringKey): String = OptioStrings.t(key)

/**
 * A balance has no id of its own, so the key joins warehouse and product: warehouseId 3 with
 * productId 17 gives "3:17". Each pair must appear only once in the list.
 */
private fun balanceCardKey(balance: OperationStockBalanceDto): Any =
    "${balance.warehouseId}:${balance.productId}"

private fun LazyListScope.balanceCardItems(
    balances: List<OperationStockBalanceDto>,
    colors: OptioThemeColors,
    tableView: PersonalTableViewState,
) {
    items(
        count = balances.size,
        key = { index -> balanceCardKey(balances[index]) },
    ) { index ->
        balanceCardItem(
            balances = balances,
            colors = colors,
            tableView = tableView,
            index = index,
        )
    }
}

private fun documentCardKey(document: OperationMovementDocumentDto): Any = document.id

private fun LazyListScope.documentCardItems(
    documents: List<OperationMovementDocumentDto>,
    colors: OptioThemeColors,
    tableView: PersonalTableViewState,
) {
    items(
        count = documents.size,
        key = { index -> documentCardKey(documents[index]) },
    ) { index ->
        documentCardItem(
            documents = documents,
            colors = colors,
            tableView = tableView,
            index = index,
        )
    }
}

private fun LazyListScope.dataTableRowItems(
    sortedRows: List<List<String>>,
    colors: OptioThemeColors,
) {
    // No key is given, so rows are tracked by position only; after a re-sort each slot shows
    // whatever row now sits at that index.
    items(count = sortedRows.size) { rowIndex ->
        dataTableRowItem(
            sortedRows = sortedRows,
            colors = colors,
            rowIndex = rowIndex,
        )
    }
}

private fun readSortIndex(sortIndex: MutableState<Int>): Int = sortIndex.value

private fun writeSortIndex(
    sortIndex: MutableState<Int>,
    value: Int,
) {
    sortIndex.value = value
}

private fun readAscending(ascending: MutableState<Boolean>): Boolean = ascending.value

private fun writeAscending(
    ascending: MutableState<Boolean>,
    value: Boolean,
) {
    ascending.value = value
}

/**
 * Clicking the active column flips the direction, and clicking another column selects it
 * ascending. With sortIndex 2 ascending, clicking 2 gives 2 descending, and clicking 4 then gives
 * 4 ascending.
 */
private fun toggleSort(
    index: Int,
    sortIndex: MutableState<Int>,
    ascending: MutableState<Boolean>,
) {
    if (readSortIndex(sortIndex) == index) {
        writeAscending(ascending, !readAscending(ascending))
    } else {
        writeSortIndex(sortIndex, index)
        writeAscending(ascending, true)
    }
}

private fun readName(nameState: MutableState<String>): String = nameState.value

private fun writeName(
    nameState: MutableState<String>,
    value: String,
) {
    nameState.value = value
}

internal fun createWarehouseDialogText(key: OptioStringKey): String = OptioStrings.t(key)

private fun readAddress(addressState: MutableState<String>): String = addressState.value

private fun writeAddress(
    addressState: MutableState<String>,
    value: String,
) {
    addressState.value = value
}

private fun readIsDefault(isDefaultState: MutableState<Boolean>): Boolean = isDefaultState.value

private fun writeIsDefault(
    isDefaultState: MutableState<Boolean>,
    value: Boolean,
) {
    isDefaultState.value = value
}

private fun readSaving(savingState: MutableState<Boolean>): Boolean = savingState.value

private fun writeSaving(
    savingState: MutableState<Boolean>,
    value: Boolean,
) {
    savingState.value = value
}

private fun readError(errorState: MutableState<String?>): String? = errorState.value

private fun writeError(
    errorState: MutableState<String?>,
    value: String?,
) {
    errorState.value = value
}

/**
 * onCreate receives the request plus a callback that takes a message. Within this function, that
 * callback is the only path that clears the saving flag.
 */
private fun createWarehouseDialogSubmit(
    onCreate: (OperationUpsertWarehouseRequest, (String) -> Unit) -> Unit,
    nameState: MutableState<String>,
    savingState: MutableState<Boolean>,
    addressState: MutableState<String>,
    isDefaultState: MutableState<Boolean>,
    errorState: MutableState<String?>,
) {
    // A blank name or a save already in progress makes the call a no-op, which stops double
    // submission while a request is pending.
    if (readName(nameState).isBlank() || readSaving(savingState)) return
    // Saving is set before onCreate runs, so a second click or a dismiss during the call is
    // already blocked.
    writeSaving(savingState, true)
    onCreate(
        OperationUpsertWarehouseRequest(
            name = readName(nameState).trim(),
            address = readAddress(addressState).trim(),
            isDefault = readIsDefault(isDefaultState),
        ),
    ) { message ->
        // Re-enables the form and shows the reported message.
        writeSaving(savingState, false)
        writeError(errorState, message)
    }
}

private fun dismissUnlessSaving(
    savingState: MutableState<Boolean>,
    onDismiss: () -> Unit,
) {
    // Closing is ignored while saving is true, so the dialog stays open until the pending request
    // reports back.
    if (!readSaving(savingState)) onDismiss()
}
