/*
 * Renders the action buttons for one desktop order row as a RowScope extension lambda. Some
 * buttons only write to shared MutableState holders (document, audit, expanded row, export
 * message), which the owning table reads. Others call the caller's handlers. Status buttons come
 * from nextLifecycleActions for this order. Edit and delete appear only when the order has no
 * server document id.
 */
package kz.torvelia.core.main_utils.orders.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kz.torvelia.core.i18n.OptioStringKey
import kz.torvelia.core.i18n.OptioStrings
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.main_utils.TableActionButton
import kz.torvelia.core.utils.model.LocalOrder

/**
 * Each handler and state holder is stored as a field, so one instance can be passed wherever a
 * composable row-content lambda is expected.
 */
internal class DesktopOrdersRowActions(
    private val order: LocalOrder,
    private val onOrderClick: (String) -> Unit,
    private val orders: List<LocalOrder>,
    private val onEditOrder: (LocalOrder) -> Unit,
    private val onDeleteOrder: (LocalOrder) -> Unit,
    private val documentOrderState: MutableState<LocalOrder?>,
    private val auditOrderState: MutableState<LocalOrder?>,
    private val onOrderStatusChange: (String, String) -> Unit,
    private val expandedOrderIdState: MutableState<String?>,
    private val exportMessageState: MutableState<String?>
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) = with(scope) {
        TableActionButton(OptioStrings.t(OptioStringKey.OrderActionWaybill), onClick = { documentOrderState.value = order })
        TableActionButton(OptioStrings.t(OptioStringKey.OrderActionPreview), onClick = { onOrderClick(order.id) })
        TableActionButton(orderListUiText("История"), onClick = { auditOrderState.value = order })
        // Each status change also sets expandedOrderIdState to null, which collapses the open row
        // once the transition is requested.
        nextLifecycleActions(order).forEach { status ->
            TableActionButton(status.title, onClick = {
                onOrderStatusChange(order.id, status.name)
                expandedOrderIdState.value = null
            })
        }
        TableActionButton(OptioStrings.t(OptioStringKey.OrderActionPrint), onClick = { exportMessageState.value = printOrder(order) })
        // Exports the whole orders list, not just this row, and stores the returned message for
        // display.
        TableActionButton("Google Sheets", onClick = { exportMessageState.value = exportOrdersToGoogleSheets(orders) })
        // Orders already synced to the server can no longer be edited or deleted locally
        if (order.serverDocumentId.isBlank()) {
            // The row is collapsed before the order goes to the edit callback, and the same
            // happens before delete.
            TableActionButton(OptioStrings.t(OptioStringKey.OrderActionEdit), onClick = {
                expandedOrderIdState.value = null
                onEditOrder(order)
            })
            TableActionButton(OptioStrings.t(OptioStringKey.OrderActionDelete), danger = true, onClick = {
                expandedOrderIdState.value = null
                onDeleteOrder(order)
            })
        }
    }
}

// Translates the fixed Russian captions of the row actions; any other value is shown as written.
private fun orderListUiText(value: String): String = when (value) {
    "История" -> localizedUiText("История", "Тарих", "History", "Geçmiş")
    else -> value
}
