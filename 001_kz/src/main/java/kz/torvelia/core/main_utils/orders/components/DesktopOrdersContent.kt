/*
 * The orders table of the desktop orders screen: a toolbar (CSV import and export, bulk status
 * change of the checked rows), the messages, a sortable header and one row per order. A row opens
 * its actions (DesktopOrdersRowActions); the waybill, invoice and Form 910 dialog
 * (OrderDocumentDialogContent) and the history dialog are owned here. Also the order CSV and
 * document HTML the exports write, the lifecycle steps and the payment allocation.
 */
package kz.torvelia.core.main_utils.orders.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import kz.torvelia.core.formatPlatformDateTime
import kz.torvelia.core.i18n.OptioStringKey
import kz.torvelia.core.i18n.OptioStrings
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.main_utils.AdaptiveFormAlert
import kz.torvelia.core.main_utils.orders.exportOrderDocumentHtml
import kz.torvelia.core.main_utils.orders.exportOrdersCsv
import kz.torvelia.core.main_utils.orders.models.ColumnDef
import kz.torvelia.core.main_utils.orders.orderQuantityText
import kz.torvelia.core.operations.OfflineSyncQueue
import kz.torvelia.core.operations.OperationClientPaymentDto
import kz.torvelia.core.theme.optioColors
import kz.torvelia.core.utils.model.LocalOrder

/** The statuses an order moves to; name is the status code written to the order. */
internal enum class OrderStatusAction(val title: String) {
    /**
     * The toolbar makes one bulk button per entry, in this declaration order. Each button shows
     * the entry's name, not its title, and sends that name to onBulkStatusChange.
     */
    CONFIRMED("Подтвердить"),
    SHIPPED("Отгрузить"),
    DELIVERED("Доставлен"),
    /**
     * nextLifecycleActions offers CANCELLED only from NEW and CONFIRMED. allocateOrderPayments
     * drops any order whose status equals "CANCELLED", ignoring case.
     */
    CANCELLED("Отменить"),
}

/** New → confirmed or cancelled, confirmed → shipped or cancelled, shipped → delivered; nothing after. */
internal fun nextLifecycleActions(order: LocalOrder): List<OrderStatusAction> = when (order.status.trim().uppercase()) {
    "NEW", "НОВЫЙ" -> listOf(OrderStatusAction.CONFIRMED, OrderStatusAction.CANCELLED)
    "CONFIRMED" -> listOf(OrderStatusAction.SHIPPED, OrderStatusAction.CANCELLED)
    "SHIPPED" -> listOf(OrderStatusAction.DELIVERED)
    else -> emptyList()
}

/**
 * Each customer's payments pay off that customer's orders oldest first: an order is PAID when the
 * payments left cover it, PARTIAL when they cover part, UNPAID otherwise. Cancelled orders take none.
 */
internal fun allocateOrderPayments(orders: List<LocalOrder>, payments: List<OperationClientPaymentDto>): Map<String, OrderPaymentAllocation> {
    // Insertion order is kept: customer groups in order of first appearance, and each group's
    // orders oldest first. Callers look up results by order id, so cancelled orders have no entry.
    val result = LinkedHashMap<String, OrderPaymentAllocation>()
    // The grouping key is counterpartyId, or, when that is blank, the client name trimmed and
    // lowercased (for example "  Acme " becomes "acme"). A payment counts for a group when its
    // counterpartyId equals the key or its trimmed, lowercased name does.
    orders.filterNot { it.status.equals("CANCELLED", ignoreCase = true) }
        .groupBy { it.counterpartyId.ifBlank { it.clientName.trim().lowercase() } }
        .forEach { (customer, customerOrders) ->
            var left = payments.filter { it.status != "CANCELLED" && (it.counterpartyId == customer || it.counterpartyName.trim().lowercase() == customer) }
                .sumOf { it.amountTenge }
            // Oldest first, so the earliest orders take the money first. Example: payments of 1500
            // against orders of 1000 (older) and 800 give PAID 1000 with 500 left, then PARTIAL
            // 500 paid and 300 remaining.
            customerOrders.sortedBy { it.date }.forEach { order ->
                val billed = order.amount.toLong()
                // minOf(left, billed) never pays past the bill. The floor of 0 stops a negative
                // bill or balance from giving a negative payment, so left never grows.
                val paid = minOf(left, billed).coerceAtLeast(0)
                left -= paid
                // An order billed 0 gets paid 0, which passes paid >= billed and is PAID.
                val state = when {
                    paid >= billed -> OrderPaymentState.PAID
                    paid > 0 -> OrderPaymentState.PARTIAL
                    else -> OrderPaymentState.UNPAID
                }
                // remaining is always billed minus paid, so billed = paid + remaining for every
                // entry.
                result[order.id] = OrderPaymentAllocation(order.id, billed, paid, billed - paid, state)
            }
        }
    // Cancelled orders are missing from the map, so table cells show "-" and the audit omits the
    // payment line for them.
    return result
}

/** One CSV field on one line (the import reads a line per order), quoted when it holds a comma or quote. */
private fun csvCell(raw: String): String = raw.replace('\n', ' ').let { value ->
    if (value.any { it == ',' || it == '"' }) "\"" + value.replace("\"", "\"\"") + "\"" else value
}

/** The orders as CSV in the columns parseOrdersCsv reads back. */
internal fun buildOrdersCsv(orders: List<LocalOrder>): String = buildString {
    // This header has nine columns, and each order row below writes the same nine values in the
    // same order.
    append("id,client,amount,status,payment_type,manager,comment,date,lines\n")
    // Each order is one line. Its id is the server document number or the local id, its date is
    // documentDate or else the formatted order date, and its lines are joined as "name × quantity"
    // separated by "; ".
    orders.forEach { order ->
        listOf(
            order.serverDocumentNumber.ifBlank { order.id }, order.clientName, order.amount.toLong().toString(), order.status, order.paymentType,
            order.manager, order.comment, order.documentDate.ifBlank { formatPlatformDateTime(order.date) },
            order.lines.joinToString("; ") { "${it.productName} × ${it.quantity.orderQuantityText()}" },
        ).joinTo(this, ",") { csvCell(it) }
        // Every row ends with a newline, the last one included.
        append('\n')
    }
}

/**
 * The & is replaced first so the &lt; and &gt; added after it are not turned into &amp;lt; and
 * &amp;gt;.
 */
private fun html(value: String): String = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

/** A printable waybill, payment invoice or Form 910 draft of one order. */
internal fun buildOrderDocumentHtml(order: LocalOrder, type: OrderDocumentType, documentNumber: String, warehouseText: String): String = buildString {
    // The utf-8 meta lets the Cyrillic headings and the ₸ sign display as written. The localized
    // document title goes into both the page title and the heading.
    append("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(html(OptioStrings.t(type.titleKey))).append("</title></head><body>")
    // documentNumber comes from the caller; printOrder and the document dialog both pass
    // orderDocumentNumber(order).
    append("<h1>").append(html(OptioStrings.t(type.titleKey))).append(" № ").append(html(documentNumber)).append("</h1>")
    // Client name, warehouse text and date are escaped, since they come from order data.
    append("<p>").append(html(OptioStrings.t(OptioStringKey.OrderDocumentClient))).append(": ").append(html(order.clientName)).append("<br>")
    // The date is the order's documentDate, or the formatted order time when documentDate is
    // blank.
    append(html(warehouseText)).append("<br>").append(html(order.documentDate.ifBlank { formatPlatformDateTime(order.date) })).append("</p>")
    // The column headings are fixed text and are not localized.
    append("<table border=\"1\" cellspacing=\"0\" cellpadding=\"4\"><tr><th>№</th><th>Товар</th><th>Кол-во</th><th>Ед.</th><th>Цена</th><th>Сумма</th></tr>")
    // Rows are numbered from 1. Product name and unit are escaped, while quantity, price and
    // amount go in as written.
    order.lines.forEachIndexed { index, line ->
        append("<tr><td>").append(index + 1).append("</td><td>").append(html(line.productName)).append("</td><td>").append(line.quantity.orderQuantityText())
            .append("</td><td>").append(html(line.unit)).append("</td><td>").append(line.priceTenge).append("</td><td>").append(line.amountTenge).append("</td></tr>")
    }
    // The total is order.amount, not a sum of the line amounts, so it matches the table's amount
    // column.
    append("</table><p><b>Итого: ").append(order.amount.toLong()).append(" ₸</b></p>")
    // Only the Form 910 draft carries the extra hint paragraph.
    if (type == OrderDocumentType.FORM_910_DRAFT) append("<p>").append(html(OptioStrings.t(OptioStringKey.OrderDocumentForm910Hint))).append("</p>")
    // No script or style is emitted, so the printed page is exactly this markup.
    append("</body></html>")
}

/**
 * Example: with a blank serverDocumentNumber and id "a1", this gives "a1". The result names
 * exported files, titles dialogs and fills the "id" column.
 */
internal fun orderDocumentNumber(order: LocalOrder): String = order.serverDocumentNumber.ifBlank { order.id }

/**
 * A blank warehouse name shows as "-" after the localized label. The HTML, the preview sheet and
 * the card all use this same text.
 */
internal fun orderWarehouseText(order: LocalOrder): String =
    "${OptioStrings.t(OptioStringKey.OrderWarehouseLabel)}: ${order.warehouseName.ifBlank { "-" }}"

/**
 * A null path means the export could not be written. Otherwise the message is the localized
 * "opened" text followed by the path.
 */
private fun exportResultMessage(path: String?): String =
    if (path == null) OptioStrings.t(OptioStringKey.OrderCsvExportUnavailable) else "${OptioStrings.t(OptioStringKey.OrderCsvOpened)}: $path"

/** Writes the waybill of the order to an HTML file and opens it. */
internal fun printOrder(order: LocalOrder): String = exportResultMessage(
    exportOrderDocumentHtml(
        "${OrderDocumentType.WAYBILL.filePrefix}-${orderDocumentNumber(order)}.html",
        buildOrderDocumentHtml(order, OrderDocumentType.WAYBILL, orderDocumentNumber(order), orderWarehouseText(order)),
    ),
)

/** Writes the orders as CSV, the file Google Sheets imports. */
internal fun exportOrdersToGoogleSheets(orders: List<LocalOrder>): String =
    exportResultMessage(exportOrdersCsv("optio-orders.csv", buildOrdersCsv(orders)))

/**
 * Errors are detected by exact equality with the unavailable text, which works because
 * exportResultMessage returns that text unchanged. Success messages always differ because they
 * carry a path.
 */
internal fun isOrderExportErrorMessage(message: String): Boolean = message == OptioStrings.t(OptioStringKey.OrderCsvExportUnavailable)

/** What is known of the order's way: created, queued or sent, current status, payment. */
internal fun orderAuditEntries(order: LocalOrder, payment: OrderPaymentAllocation?): List<OrderAuditEntry> = buildList {
    // The first entry is always the creation time and the manager.
    add(OrderAuditEntry(localizedUiText("Создан", "Жасалды", "Created", "Oluşturuldu"), "${formatPlatformDateTime(order.date)} · ${order.manager}", Color(0xFF667085)))
    // Reads the sync queue's current value once per call and takes the first queued item whose
    // order payload has this order's id.
    val queued = OfflineSyncQueue.state.value.items.firstOrNull { it.orderPayload?.id == order.id }
    when {
        // Exactly one of three entries is added: a server document id wins over a queued item, and
        // a queued item wins over the device-only entry.
        order.serverDocumentId.isNotBlank() ->
            add(OrderAuditEntry(localizedUiText("На сервере", "Серверде", "On the server", "Sunucuda"), order.serverDocumentNumber, Color(0xFF12B76A)))
        // A queued item shows its queue status name, with the user message or, when that is blank,
        // the last error.
        queued != null -> add(OrderAuditEntry(queued.status.name, queued.userMessage.ifBlank { queued.lastError }, Color(0xFFF79009)))
        else -> add(OrderAuditEntry(localizedUiText("Только на устройстве", "Тек құрылғыда", "On this device only", "Yalnızca bu cihazda"), order.id, Color(0xFF98A2B3)))
    }
    // The raw status string is shown, not a localized title.
    add(OrderAuditEntry(localizedUiText("Статус", "Күй", "Status", "Durum"), order.status, Color(0xFF18779C)))
    // Added only when an allocation exists, which needs payment viewing rights and a non-cancelled
    // order.
    payment?.let { add(OrderAuditEntry(it.state.title, "${it.paidTenge} / ${it.billedTenge} ₸", it.state.color)) }
}

/**
 * Gives a cell's text by column id and also serves as the sort key for every column except amount
 * and orderTime. An unknown id gives "", so such cells are empty and sort as equal.
 */
private fun orderCell(order: LocalOrder, columnId: String, payment: OrderPaymentAllocation?): String = when (columnId) {
    "id" -> orderDocumentNumber(order)
    "client" -> order.clientName
    "workspace" -> order.warehouseName.ifBlank { order.branchName }
    "amount" -> "${order.amount.orderSummaryMoneyText()} ₸"
    "paid" -> payment?.let { "${it.paidTenge} ₸" } ?: "-"
    "remaining" -> payment?.let { "${it.remainingTenge} ₸" } ?: "-"
    "paymentState" -> payment?.state?.title ?: "-"
    "orderTime" -> formatPlatformDateTime(order.date)
    "deliveryDate" -> order.documentDate
    "status" -> order.status
    "paymentType" -> order.paymentType
    "manager" -> order.manager
    "comment" -> order.comment
    else -> ""
}

/**
 * Owns the table's selection, sort, expanded row, export message and the two dialogs. Row actions
 * get the state holders themselves, so they can open the dialogs, collapse the row or post a
 * message here.
 */
@Composable
fun DesktopOrdersContent(
    columns: List<ColumnDef>,
    displayedOrders: List<LocalOrder>,
    sheetSyncMessage: String?,
    clientPayments: List<OperationClientPaymentDto>,
    paymentAllocationMessage: String?,
    canViewClientPayments: Boolean,
    onImportCsv: () -> Unit,
    onBulkStatusChange: (List<LocalOrder>, String) -> Unit,
    onStatusChange: (String, String) -> Unit,
    onEditOrder: (LocalOrder) -> Unit,
    onDeleteOrder: (LocalOrder) -> Unit,
    onOrderClick: (String) -> Unit,
) {
    val colors = optioColors()
    // Holds local order ids and survives recomposition. It is not pruned when displayedOrders
    // changes, which is why selectedOrders filters by the displayed list.
    var selectedIds by remember { mutableStateOf(emptySet<String>()) }
    // Starts newest first by order time.
    var sort by remember { mutableStateOf(OrderTableSort("orderTime", ascending = false)) }
    // While documentOrder holds an order, the document dialog below is shown for it; auditOrder
    // does the same for the history dialog.
    val documentOrder = remember { mutableStateOf<LocalOrder?>(null) }
    val auditOrder = remember { mutableStateOf<LocalOrder?>(null) }
    // A single id, so expanding one row collapses any other.
    val expandedOrderId = remember { mutableStateOf<String?>(null) }
    // Set by the CSV download here and handed to the row actions. It is shown with the other
    // messages.
    val exportMessage = remember { mutableStateOf<String?>(null) }
    // Recomputed only when the orders, the payments or the permission change. Without permission
    // the map is empty, so payment cells show "-".
    val payments = remember(displayedOrders, clientPayments, canViewClientPayments) {
        if (canViewClientPayments) allocateOrderPayments(displayedOrders, clientPayments) else emptyMap()
    }
    // payments is a key because the paid, remaining and paymentState columns sort by their text.
    val sorted = remember(displayedOrders, sort, payments) {
        // Amount and order time compare raw values. Every other column compares lowercased cell
        // text.
        val comparator: Comparator<LocalOrder> = when (sort.columnId) {
            "amount" -> compareBy { it.amount }
            "orderTime" -> compareBy { it.date }
            else -> compareBy { orderCell(it, sort.columnId, payments[it.id]).lowercase() }
        }
        // sortedWith is stable, so orders that compare equal keep their displayedOrders order.
        displayedOrders.sortedWith(if (sort.ascending) comparator else comparator.reversed())
    }
    // Built from displayedOrders, so stale ids in selectedIds never reach the bulk callback or the
    // count.
    val selectedOrders = displayedOrders.filter { it.id in selectedIds }

    Column(Modifier.fillMaxWidth().padding(horizontal = 10.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // The toolbar scrolls sideways when its buttons do not fit.
        Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // Import is left to the caller; this composable only raises the event.
            OutlinedButton(onClick = onImportCsv) { Text(OptioStrings.t(OptioStringKey.OrderCsvImport)) }
            // Exports sorted, so the CSV rows follow the current table sort.
            OutlinedButton(onClick = {
                exportMessage.value = exportResultMessage(exportOrdersCsv("optio-orders.csv", buildOrdersCsv(sorted)))
            }) { Text(OptioStrings.t(OptioStringKey.OrderCsvDownload)) }
            // Count and bulk buttons appear only while at least one displayed order is checked.
            if (selectedOrders.isNotEmpty()) {
                // The {count} placeholder is filled with the number of selected displayed orders.
                Text(localizedUiText("Выбрано: {count}", "Таңдалды: {count}", "Selected: {count}", "Seçili: {count}", "count" to selectedOrders.size.toString()), color = colors.textSecondary)
                // Every status gets a button whatever each order's lifecycle allows. The selection
                // is cleared after the callback runs.
                OrderStatusAction.entries.forEach { status ->
                    TextButton(onClick = {
                        onBulkStatusChange(selectedOrders, status.name)
                        selectedIds = emptySet()
                    }) { Text(status.name) }
                }
            }
        }
        // Up to three messages, in this order, with nulls skipped. Only the exact
        // unavailable-export text is shown in the danger color.
        listOfNotNull(sheetSyncMessage, paymentAllocationMessage, exportMessage.value).forEach { message ->
            Text(message, color = if (isOrderExportErrorMessage(message)) colors.danger else colors.textSecondary, fontSize = 12.sp, modifier = Modifier.testTag("orders-message"))
        }
        // The chosen columns scroll sideways together when they are wider than the screen.
        Column(Modifier.horizontalScroll(rememberScrollState()).width(columns.fold(48.dp) { total, column -> total + column.width })) {
            // The header row sits inside the same sideways scroll as the rows, so the titles stay
            // over their cells.
            Row(Modifier.fillMaxWidth().background(colors.cardStrong, RoundedCornerShape(6.dp)).padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                // Checked only when the list is non-empty and the selection size equals the row
                // count. Toggling it selects every displayed id or clears all.
                Checkbox(
                    checked = displayedOrders.isNotEmpty() && selectedIds.size == displayedOrders.size,
                    onCheckedChange = { selectedIds = if (it) displayedOrders.map(LocalOrder::id).toSet() else emptySet() },
                )
                // The arrow marks only the column being sorted. A click hands its id to sort.next
                // to get the new sort.
                columns.forEach { column ->
                    Text(
                        column.title + if (sort.columnId == column.id) (if (sort.ascending) " ↑" else " ↓") else "",
                        Modifier.width(column.width).clickable { sort = sort.next(column.id) },
                        color = colors.textSecondary, fontSize = 12.sp, fontWeight = FontWeight.Bold,
                    )
                }
            }
            // The empty message is shown above the list, which is still composed.
            if (sorted.isEmpty()) {
                Text(localizedUiText("Заказов нет", "Тапсырыстар жоқ", "No orders", "Sipariş yok"), color = colors.textMuted, modifier = Modifier.padding(16.dp))
            }
            LazyColumn(Modifier.fillMaxWidth()) {
                // The key is the server document id, or the local id when that is blank, so row
                // state follows an order when the table is re-sorted.
                items(sorted, key = { it.serverDocumentId.ifBlank { it.id } }) { order ->
                    val payment = payments[order.id]
                    // Each row gets a test tag built from its local id.
                    Column(Modifier.fillMaxWidth().testTag("order-row-${order.id}")) {
                        // Clicking an expanded row collapses it; clicking any other row moves the
                        // expansion there.
                        Row(
                            Modifier.fillMaxWidth().clickable { expandedOrderId.value = if (expandedOrderId.value == order.id) null else order.id }.padding(vertical = 4.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // Adds or removes only this row's id and leaves the rest of the
                            // selection as it was.
                            Checkbox(checked = order.id in selectedIds, onCheckedChange = { selectedIds = if (it) selectedIds + order.id else selectedIds - order.id })
                            // Each cell takes its column's width and one line, so the rows line up
                            // with the header.
                            columns.forEach { column -> Text(orderCell(order, column.id, payment), Modifier.width(column.width), color = colors.textPrimary, fontSize = 13.sp, maxLines = 1) }
                        }
                        // Only the expanded row composes its actions.
                        if (expandedOrderId.value == order.id) {
                            Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(start = 40.dp), verticalAlignment = Alignment.CenterVertically) {
                                // The object is built with the order and the shared state holders,
                                // then invoked with this RowScope.
                                DesktopOrdersRowActions(
                                    order, onOrderClick, displayedOrders, onEditOrder, onDeleteOrder, documentOrder, auditOrder, onStatusChange, expandedOrderId, exportMessage,
                                )(this)
                            }
                        }
                    }
                }
            }
        }
    }

    // Composed outside the table column, and shown while documentOrder is non-null.
    documentOrder.value?.let { order ->
        val selectedType = remember(order.id) { mutableStateOf(OrderDocumentType.WAYBILL) }
        // Keyed by order id, so opening another order resets the type to WAYBILL and clears the
        // old message.
        val documentMessage = remember(order.id) { mutableStateOf<String?>(null) }
        // Turning off the platform default width lets the 720 dp surface set the dialog width.
        Dialog(onDismissRequest = { documentOrder.value = null }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
            Surface(Modifier.width(720.dp), shape = RoundedCornerShape(10.dp), color = colors.panelAlt) {
                Column {
                    // The dialog reads and writes the selectedType holder. Its export writes
                    // "<prefix>-<number>.html" with the same builder printOrder uses, and puts the
                    // result in the dialog's own message rather than in the table messages.
                    OrderDocumentDialogContent(
                        order = order,
                        colors = colors,
                        documentNumber = orderDocumentNumber(order),
                        warehouseText = orderWarehouseText(order),
                        exportMessage = documentMessage.value,
                        selectedType = selectedType,
                        paymentAllocation = payments[order.id],
                        onDismiss = { documentOrder.value = null },
                        onExport = { type ->
                            documentMessage.value = exportResultMessage(
                                exportOrderDocumentHtml(
                                    "${type.filePrefix}-${orderDocumentNumber(order)}.html",
                                    buildOrderDocumentHtml(order, type, orderDocumentNumber(order), orderWarehouseText(order)),
                                ),
                            )
                        },
                    )
                }
            }
        }
    }
    // Shown while auditOrder is non-null. Both OK and dismiss clear it.
    auditOrder.value?.let { order ->
        AdaptiveFormAlert(
            onDismissRequest = { auditOrder.value = null },
            title = { Text(localizedUiText("История {id}", "Тарих {id}", "History {id}", "Geçmiş {id}", "id" to orderDocumentNumber(order))) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Entries appear in the order orderAuditEntries builds them.
                    orderAuditEntries(order, payments[order.id]).forEach { entry ->
                        Column {
                            // Each entry's title is drawn in that entry's own tone color.
                            Text(entry.title, color = entry.tone, fontWeight = FontWeight.SemiBold)
                            Text(entry.detail, color = colors.textSecondary, fontSize = 12.sp)
                        }
                    }
                }
            },
            confirmButton = { TextButton(onClick = { auditOrder.value = null }) { Text("OK") } },
            dismissButton = {},
        )
    }
}

@Composable
internal fun OrderDocumentTypeLabel(type: OrderDocumentType) {
    // Uses the type's action title key, not the document title key.
    Text(OptioStrings.t(type.actionTitleKey))
}

@Composable
internal fun OrderDocumentButtonLabel(text: String) {
    // Shows the text as given, in semibold.
    Text(text, fontWeight = FontWeight.SemiBold)
}

@Composable
internal fun OrderDocumentMetaRow(label: String, value: String, secondaryLabel: String, secondaryValue: String) {
    val colors = optioColors()
    // The left column takes the remaining width through weight. The secondary pair sits on the
    // right, aligned to the end.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Column(Modifier.weight(1f)) {
            Text(label, color = colors.textPrimary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
            Text(value, color = colors.textSecondary, fontSize = 11.sp)
        }
        Column(horizontalAlignment = Alignment.End) {
            Text(secondaryLabel, color = colors.textMuted, fontSize = 11.sp)
            Text(secondaryValue, color = colors.textPrimary, fontSize = 12.sp)
        }
    }
}

@Composable
internal fun OrderDocumentPreviewMetric(label: String, value: String, modifier: Modifier) {
    val colors = optioColors()
    // The caller's modifier comes first, so its size or weight applies before this background and
    // padding.
    Column(modifier.background(colors.cardStrong, RoundedCornerShape(8.dp)).padding(10.dp)) {
        Text(label, color = colors.textMuted, fontSize = 11.sp)
        Text(value, color = colors.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    }
}

@Composable
internal fun OrderDocumentCardContent(documentNumber: String, warehouseText: String, order: LocalOrder, paymentAllocation: OrderPaymentAllocation?) {
    val colors = optioColors()
    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text("№ $documentNumber", color = colors.textPrimary, fontWeight = FontWeight.Bold)
        Text("${OptioStrings.t(OptioStringKey.OrderDocumentClient)}: ${order.clientName}", color = colors.textSecondary, fontSize = 12.sp)
        Text(warehouseText, color = colors.textSecondary, fontSize = 12.sp)
        Text("${OptioStrings.t(OptioStringKey.OrderDocumentStatus)}: ${order.status}", color = colors.textSecondary, fontSize = 12.sp)
        // The payment line appears only with an allocation and takes the color of its payment
        // state.
        paymentAllocation?.let { Text("${it.state.title}: ${it.paidTenge} / ${it.billedTenge} ₸", color = it.state.color, fontSize = 12.sp) }
    }
}

/** The document as it will be printed: the numbered lines and the total. */
@Composable
internal fun OrderPrintPreviewSheet(order: LocalOrder, type: OrderDocumentType, documentNumber: String, warehouseText: String) {
    // White paper with black text whatever the theme, to look like the printed page.
    Surface(Modifier.fillMaxWidth(), color = Color.White, shape = RoundedCornerShape(6.dp)) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(3.dp)) {
            Text("${OptioStrings.t(type.titleKey)} № $documentNumber", color = Color.Black, fontWeight = FontWeight.Bold)
            Text("${order.clientName} · $warehouseText", color = Color.DarkGray, fontSize = 11.sp)
            // Lines are numbered from 1, matching the table rows of the HTML export.
            order.lines.forEachIndexed { index, line ->
                Text("${index + 1}. ${line.productName} — ${line.quantity.orderQuantityText()} ${line.unit} × ${line.priceTenge} = ${line.amountTenge} ₸", color = Color.Black, fontSize = 11.sp)
            }
            // As in the HTML, the total is order.amount rather than a sum of the lines.
            Text("Итого: ${order.amount.toLong()} ₸", color = Color.Black, fontWeight = FontWeight.Bold)
        }
    }
}
