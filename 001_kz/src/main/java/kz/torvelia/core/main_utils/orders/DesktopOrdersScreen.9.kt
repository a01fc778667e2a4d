/*
 * Handlers for the orders screen that read and write Compose MutableState holders passed in by the
 * caller, so each handler triggers recomposition by assigning a new value. Status handlers update
 * the in-memory order list, persist through OrderRepository and set sheetSyncMessage. Saving an
 * edit first goes through OfflineSyncQueue; only when that succeeds are the repository and the UI
 * updated.
 */
package kz.torvelia.core.main_utils.orders

import androidx.compose.runtime.MutableState
import kz.torvelia.core.OrderRepository
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.main_utils.orders.components.OrderFilterState
import kz.torvelia.core.main_utils.orders.components.SavedOrderFilterPreset
import kz.torvelia.core.operations.OfflineSyncQueue
import kz.torvelia.core.operations.OrderReplayLockedException
import kz.torvelia.core.utils.model.LocalOrder
import kz.torvelia.core.utils.model.OrdersUIState

// Event handlers of the orders screen: search, filters, saved presets, status changes,
// editing, deleting and saving orders.
private fun onSearchQueryChanged(uiState: MutableState<OrdersUIState>, newQuery: String) {
    uiState.value = uiState.value.copy(searchQuery = newQuery)
}

private fun onFiltersChanged(
    filters: MutableState<OrderFilterState>,
    state: OrderFilterState
) {
    filters.value = state
}

private fun onPresetApplied(
    filters: MutableState<OrderFilterState>,
    uiState: MutableState<OrdersUIState>,
    preset: SavedOrderFilterPreset
) {
    filters.value = preset.filters
    // A preset restores both the filters and the search query, so applying it replaces any query
    // the user had typed.
    uiState.value = uiState.value.copy(searchQuery = preset.searchQuery)
}

private fun onPresetDeleted(
    savedFilterPresets: MutableState<List<SavedOrderFilterPreset>>,
    id: String
) {
    // Removes every preset with this id; an unknown id reassigns an equal list.
    val updatedPresets = savedFilterPresets.value.filterNot { it.id == id }
    savedFilterPresets.value = updatedPresets
}

private fun onBulkStatusChanged(
    repository: OrderRepository,
    uiState: MutableState<OrdersUIState>,
    sheetSyncMessage: MutableState<String>,
    orderIds: List<String>,
    status: String
) {
    // The set collapses duplicates, so ["a","a","b"] reports a count of 2, including ids that
    // match no loaded order.
    val ids = orderIds.toSet()
    val updatedOrders = uiState.value.orders.map { order ->
        if (ids.contains(order.id)) order.copy(status = status) else order
    }
    // Only the changed orders are persisted, not the whole list.
    repository.upsertOrders(updatedOrders.filter { it.id in ids })
    uiState.value = uiState.value.copy(orders = updatedOrders)
    sheetSyncMessage.value = localizedUiText(
        ru = "{count} заказ(ов): {status}",
        kk = "{count} тапсырыс: {status}",
        en = "{count} order(s): {status}",
        tr = "{count} sipariş: {status}",
        "count" to ids.size.toString(),
        "status" to status
    )
}

private fun onSingleStatusChanged(
    repository: OrderRepository,
    uiState: MutableState<OrdersUIState>,
    sheetSyncMessage: MutableState<String>,
    orderId: String,
    status: String
) {
    // If no order has this id, the handler returns without saving or setting a message.
    val updatedOrder = uiState.value.orders.firstOrNull { it.id == orderId }?.copy(status = status) ?: return
    repository.saveOrder(updatedOrder)
    uiState.value = uiState.value.copy(
        orders = uiState.value.orders.map { if (it.id == orderId) updatedOrder else it }
    )
    // This message is not passed through localizedUiText, unlike the bulk message.
    sheetSyncMessage.value = "$orderId: $status"
}

private fun onEditOrderRequested(
    editingOrder: MutableState<LocalOrder?>,
    order: LocalOrder
) {
    // Orders with a server document id never open the editor, and editingOrder keeps its previous
    // value.
    if (order.serverDocumentId.isNotBlank()) {
        return
    }
    editingOrder.value = order
}

private fun onDeleteOrderRequested(
    deletingOrder: MutableState<LocalOrder?>,
    order: LocalOrder
) {
    // The same server-document check stops these orders from reaching the delete confirmation.
    if (order.serverDocumentId.isNotBlank()) {
        return
    }
    deletingOrder.value = order
}

private fun onOrderSaved(
    repository: OrderRepository,
    storageError: MutableState<String?>,
    uiState: MutableState<OrdersUIState>,
    sheetSyncMessage: MutableState<String>,
    editingOrder: MutableState<LocalOrder?>,
    updated: LocalOrder
) {
    try {
        // The queue is updated first, so a failure here leaves the repository and UI untouched and
        // editingOrder still set.
        OfflineSyncQueue.updatePendingOrder(updated)
    } catch (error: Exception) {
        // A replay lock shows its own message, which may be null; any other exception shows a
        // generic device-storage message.
        storageError.value = if (error is OrderReplayLockedException) {
            error.message
        } else {
            localizedUiText(
                ru = "Не удалось сохранить изменения на устройстве. Проверьте свободное место и повторите.",
                kk = "Өзгерістерді құрылғыда сақтау мүмкін болмады. Бос орынды тексеріп, қайталаңыз.",
                en = "Could not save changes on this device. Check free space and retry.",
                tr = "Değişiklikler bu cihaza kaydedilemedi. Boş alanı kontrol edip tekrar deneyin."
            )
        }
        return
    }
    repository.saveOrder(updated)
    // Reloads the full list from the repository instead of patching the single order in memory.
    uiState.value = uiState.value.copy(orders = repository.getAllOrders())
    sheetSyncMessage.value = localizedUiText(
        ru = "Заказ {id} обновлён локально",
        kk = "{id} тапсырысы жергілікті жаңартылды",
        en = "Order {id} was updated locally",
        tr = "{id} siparişi yerel olarak güncellendi",
        "id" to updated.id
    )
    // Clearing editingOrder happens only after a successful save.
    editingOrder.value = null
}
