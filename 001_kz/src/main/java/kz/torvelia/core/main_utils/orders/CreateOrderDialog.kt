/*
 * The order editor the desktop orders screen opens: it owns the customer, warehouse, delivery date,
 * payment, comment and the OrderViewModel cart, builds the catalog from the bootstrap products and
 * the chosen warehouse's stock, composes CreateOrderDialogItemContent, checks the required fields
 * and hands the finished LocalOrder to onCreateOrder. Also the catalog and cart rows, the mobile
 * step pieces, and the helpers the screen uses after saving (upload of local orders, messages).
 */
package kz.torvelia.core.main_utils.orders

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalDate
import kotlin.math.roundToLong
import kotlinx.coroutines.launch
import kz.torvelia.core.OrderRepository
import kz.torvelia.core.getPlatformTimeMillis
import kz.torvelia.core.i18n.OptioStringKey
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.main_utils.GradientOutlinedTextField
import kz.torvelia.core.main_utils.inventory.models.data.InventoryItem
import kz.torvelia.core.main_utils.orders.components.orderSummaryMoneyText
import kz.torvelia.core.main_utils.orders.models.CartItem
import kz.torvelia.core.operations.OfflineSyncQueue
import kz.torvelia.core.operations.OperationBootstrapDataDto
import kz.torvelia.core.operations.OperationsBootstrapCache
import kz.torvelia.core.operations.OptioOperationsApi
import kz.torvelia.core.operations.toMovementDocumentRequest
import kz.torvelia.core.theme.OptioThemeColors
import kz.torvelia.core.theme.optioColors
import kz.torvelia.core.utils.model.CustomField
import kz.torvelia.core.utils.model.LocalOrder
import kz.torvelia.core.utils.model.LocalOrderLine

/**
 * The two catalog categories, as raw value and label key. The raw value "Товар" of the first tab
 * is the same category string that orderCatalog gives every product it builds.
 */
internal val orderCatalogTabs = listOf(
    OrderCategoryOption("Товар", OptioStringKey.OrderCategoryProduct),
    OrderCategoryOption("Услуга", OptioStringKey.OrderCategoryService),
)

/** The catalog products with the stock of one warehouse; the sale price is the wholesale one, else the retail one. */
internal fun OperationBootstrapDataDto.orderCatalog(warehouseId: String?): List<InventoryItem> = products.map { product ->
    val stock = stockBalances.firstOrNull { it.warehouseId == warehouseId && it.productId == product.id }
    // Each bootstrap product becomes one InventoryItem. Without a stock row for this warehouse,
    // total and reserved stock are 0.0; in-transit, weight and volume are always 0.0. The price
    // falls back when the wholesale price is not positive: wholesale 0 with sale 1200 gives
    // 1200.0, and wholesale 900 gives 900.0. With a null warehouseId, only balance rows whose
    // warehouseId is also null match.
    InventoryItem(
        id = product.id, sku = product.sku, barcode = product.barcode, name = product.name, brand = product.brand,
        category = "Товар", totalStock = stock?.quantity ?: 0.0, reservedQty = stock?.reservedQuantity ?: 0.0, inTransitQty = 0.0,
        unit = product.unit, weightBrutto = 0.0, volumeM3 = 0.0, purchasePrice = product.purchasePriceTenge.toDouble(),
        wholesalePrice = product.wholesalePriceTenge.takeIf { it > 0 }?.toDouble() ?: product.salePriceTenge.toDouble(),
        isActive = product.isActive,
    )
}

/** The first missing required field, as the message to show, or null when the order may be saved. */
internal fun orderValidationMessage(clientName: String, warehouseId: String?, deliveryDate: String, cart: List<CartItem>): String? = when {
    // The checks run in this order and the first failure wins, so a blank client with an empty
    // cart reports only the client message.
    clientName.isBlank() -> orderText(OptioStringKey.OrderValidationClient)
    // The check sees the id of the warehouse the dialog resolved, so it fails only when no
    // warehouse list entry matched.
    warehouseId.isNullOrBlank() -> orderText(OptioStringKey.OrderValidationWarehouse)
    // Only blankness is checked. A date in any other format passes here.
    deliveryDate.isBlank() -> orderText(OptioStringKey.OrderValidationDeliveryDate)
    // An empty cart and a cart whose lines all have quantity 0 both fail, since none is true for
    // both.
    cart.none { it.quantity > 0.0 } -> orderText(OptioStringKey.OrderValidationCart)
    else -> null
}

/**
 * Collects the bootstrap cache, keeps the form fields in remembered state, and reloads the
 * OrderViewModel catalog whenever the data or the resolved warehouse changes. The save button runs
 * orderValidationMessage and, only when it returns null, calls onCreateOrder with a LocalOrder
 * built from the fields and the positive-quantity cart lines.
 */
@Composable
internal fun CreateOrderDialog(
    employeeName: String,
    availableCustomFields: List<CustomField>,
    onDismiss: () -> Unit,
    onCreateOrder: (LocalOrder) -> Unit,
) {
    val colors = optioColors()
    // Remembered so that recompositions reuse one API instance for the refresh calls.
    val api = remember { OptioOperationsApi() }
    val scope = rememberCoroutineScope()
    // Until the cache holds data, clients and warehouses are empty lists and the catalog is not
    // loaded.
    val bootstrapState = OperationsBootstrapCache.state.collectAsState()
    val data = bootstrapState.value.data
    val clients = data?.counterparties.orEmpty()
    val warehouses = data?.profile?.warehouses.orEmpty()
    val client = remember { mutableStateOf("") }
    val warehouseId = remember { mutableStateOf<String?>(null) }
    // LocalDate.toString gives ISO form, so the default is tomorrow as year-month-day.
    val deliveryDate = remember { mutableStateOf(LocalDate.now().plusDays(1).toString()) }
    val paymentType = remember { mutableStateOf("Kaspi.qr") }
    val comment = remember { mutableStateOf("") }
    val validation = remember { mutableStateOf<String?>(null) }
    val productSearch = remember { mutableStateOf("") }
    val selectedCartTab = remember { mutableStateOf(0) }
    // The cart lives in this remembered view model, so it survives recomposition but is rebuilt
    // when the dialog leaves composition.
    val viewModel = remember { OrderViewModel() }
    // An explicit chip choice wins. Otherwise the first warehouse of the profile is used, and the
    // value is null only when there are no warehouses.
    val chosenWarehouse = warehouseId.value ?: warehouses.firstOrNull()?.id
    // Keyed on both values, so switching the warehouse chip rebuilds the catalog with that
    // warehouse's stock. A null data does nothing.
    LaunchedEffect(data, chosenWarehouse) { data?.let { viewModel.replaceCatalog(it.orderCatalog(chosenWarehouse)) } }
    // Runs in the composition scope, so a refresh still running is cancelled when the dialog
    // closes.
    val refreshCatalog: () -> Unit = { scope.launch { api.refreshVisibleBootstrap() } }
    // Rebuilt on each recomposition and drawn in the catalog item below; the retry button of the
    // empty catalog calls refreshCatalog.
    val content = CreateOrderDialogItemContent(colors, orderCatalogTabs, viewModel, productSearch, refreshCatalog, bootstrapState, orderCatalogTabs, selectedCartTab)

    // One lazy item per form section, in the order header, client, warehouse, date and payment,
    // catalog and cart, comment, then the total and save row.
    LazyColumn(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(localizedUiText("Новый заказ", "Жаңа тапсырыс", "New order", "Yeni sipariş"), Modifier.weight(1f), fontSize = 22.sp, fontWeight = FontWeight.Bold)
                TextButton(onClick = onDismiss) { Text(localizedUiText("Отмена", "Болдырмау", "Cancel", "İptal")) }
            }
        }
        item {
            // Typing and picking from the list both write the same state, so the client may be
            // free text that matches no counterparty.
            FloatingDropdown(
                value = client.value,
                onValueChange = { client.value = it },
                placeholder = orderText(OptioStringKey.OrderClientSearchPlaceholder),
                items = clients.map { it.name },
                onSelect = { client.value = it },
                modifier = Modifier.fillMaxWidth().testTag("order-client"),
            )
        }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(orderText(OptioStringKey.OrderWarehouseLabel), color = colors.textSecondary)
                // A chip is selected by the resolved warehouse, so the first one shows as selected
                // before any click.
                warehouses.forEach { warehouse ->
                    FilterChip(selected = chosenWarehouse == warehouse.id, onClick = { warehouseId.value = warehouse.id }, label = { Text(warehouse.name) })
                }
            }
        }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Trimmed on every keystroke, so spaces cannot be typed into the date.
                OutlinedTextField(deliveryDate.value, { deliveryDate.value = it.trim() }, Modifier.weight(1f), singleLine = true,
                    label = { Text(orderText(OptioStringKey.OrderDeliveryDateLabel)) })
                OutlinedTextField(paymentType.value, { paymentType.value = it }, Modifier.weight(1f), singleLine = true,
                    label = { Text(localizedUiText("Способ оплаты", "Төлем түрі", "Payment type", "Ödeme türü")) })
            }
        }
        // Draws the catalog and cart section built above, inside this lazy item.
        item { content(this) }
        item {
            GradientOutlinedTextField(comment.value, { comment.value = it }, orderText(OptioStringKey.OrderCommentPlaceholder), Modifier.fillMaxWidth())
        }
        item {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // The view model's quantity warning shows above the validation message, and both
                // are shown in the danger color.
                viewModel.lastQuantityWarning?.let { Text(it, color = colors.danger, fontSize = 12.sp, fontWeight = FontWeight.SemiBold) }
                validation.value?.let { Text(it, color = colors.danger, fontSize = 13.sp, fontWeight = FontWeight.SemiBold) }
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text("${orderText(OptioStringKey.OrderTotalLabel)}: ${viewModel.totalSum.orderSummaryMoneyText()} ₸", Modifier.weight(1f),
                        color = colors.success, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    // Validation is recomputed on every press and also clears a message shown
                    // earlier. The warehouse comes from the resolved id, so the default first
                    // warehouse is saved even if no chip was clicked.
                    Button(onClick = {
                        val clientName = client.value.trim()
                        val warehouse = warehouses.firstOrNull { it.id == chosenWarehouse }
                        validation.value = orderValidationMessage(clientName, warehouse?.id, deliveryDate.value, viewModel.cartItems)
                        if (validation.value == null) {
                            // One clock reading serves as both the id suffix, as in ORD-123456,
                            // and the order date.
                            val now = getPlatformTimeMillis()
                            // The counterparty is matched by name ignoring case, and stays empty
                            // when no name matches. Lines with quantity 0 are dropped. Unit price
                            // and line total are each rounded to whole tenge with roundToLong, so
                            // 199.5 becomes 200.
                            onCreateOrder(
                                LocalOrder(
                                    id = "ORD-$now",
                                    clientName = clientName,
                                    amount = viewModel.totalSum,
                                    date = now,
                                    manager = employeeName,
                                    paymentType = paymentType.value.trim(),
                                    organizationId = data?.profile?.organization?.id.orEmpty(),
                                    counterpartyId = clients.firstOrNull { it.name.equals(clientName, ignoreCase = true) }?.id.orEmpty(),
                                    warehouseId = warehouse?.id,
                                    warehouseName = warehouse?.name.orEmpty(),
                                    documentDate = deliveryDate.value,
                                    comment = comment.value.trim(),
                                    lines = viewModel.cartItems.filter { it.quantity > 0.0 }.map { item ->
                                        LocalOrderLine(item.product.id, item.product.name, item.quantity, item.product.wholesalePrice.roundToLong(),
                                            item.totalPrice.roundToLong(), item.product.unit, item.product.sku)
                                    },
                                    dynamicFields = availableCustomFields,
                                ),
                            )
                        }
                    }) { Text(orderText(OptioStringKey.OrderCreateButton)) }
                }
            }
        }
    }
}

/**
 * One catalog row shows name, SKU, unit, available quantity and price. The add button hands the
 * item to the view model, and the test tag add-SKU lets UI tests find it.
 */
@Composable
internal fun CatalogRow(selectableItem: InventoryItem, viewModel: OrderViewModel) {
    val colors = optioColors()
    Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(selectableItem.name, color = colors.textPrimary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            Text(selectableItem.sku, color = colors.textSecondary, fontSize = 11.sp)
        }
        Text(selectableItem.unit, Modifier.width(40.dp), fontSize = 12.sp, textAlign = TextAlign.Center)
        // The quantity is drawn in the danger color when it is zero or negative.
        Text(selectableItem.availableQty.orderQuantityText(), Modifier.width(65.dp), fontSize = 12.sp, textAlign = TextAlign.Center,
            color = if (selectableItem.availableQty > 0.0) colors.textPrimary else colors.danger)
        Text("${selectableItem.wholesalePrice.orderSummaryMoneyText()} ₸", Modifier.width(85.dp), fontSize = 12.sp, textAlign = TextAlign.End)
        TextButton(onClick = { viewModel.addToCart(selectableItem) }, modifier = Modifier.width(115.dp).testTag("add-${selectableItem.sku}")) {
            Text(orderText(OptioStringKey.OrderAddButton))
        }
    }
}

/**
 * One cart row. The minus and plus buttons send the quantity plus or minus one to updateQuantity,
 * while typed text goes to quickSetQuantity; any limits are applied there.
 */
@Composable
internal fun CartRow(cartItem: CartItem, viewModel: OrderViewModel) {
    val colors = optioColors()
    Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(cartItem.product.name, Modifier.weight(1f), color = colors.textPrimary, fontSize = 13.sp)
        TextButton(onClick = { viewModel.updateQuantity(cartItem.product.id, cartItem.quantity - 1) }) { Text("−") }
        OutlinedTextField(
            value = cartItem.quantity.orderQuantityText(),
            onValueChange = { text -> text.replace(',', '.').toDoubleOrNull()?.let { viewModel.quickSetQuantity(cartItem.product.id, it) } },
            modifier = Modifier.width(90.dp).testTag("qty-${cartItem.product.sku}"),
            singleLine = true,
        )
        TextButton(onClick = { viewModel.updateQuantity(cartItem.product.id, cartItem.quantity + 1) }) { Text("+") }
        // The line total comes from the cart item itself and is not rounded here.
        Text("${cartItem.totalPrice.orderSummaryMoneyText()} ₸", Modifier.width(100.dp), fontWeight = FontWeight.SemiBold, textAlign = TextAlign.End)
    }
}

/** How much of the cart takes the whole free stock of its product. */
@Composable
internal fun CartReservationSummary(cartItems: List<CartItem>) {
    val colors = optioColors()
    // A line counts when its quantity reaches the available stock. With 5 available, 5 or more
    // counts, and a product with nothing available counts even at quantity 0.
    val full = cartItems.count { it.quantity >= it.product.availableQty }
    Text(
        localizedUiText(
            "Позиций: {count} · резерв всего остатка: {full}",
            "Позиция: {count} · бүкіл қалдық резервте: {full}",
            "Lines: {count} · whole stock reserved: {full}",
            "Satır: {count} · tüm stok ayrıldı: {full}",
            "count" to cartItems.size.toString(),
            "full" to full.toString(),
        ),
        color = colors.textSecondary,
        fontSize = 12.sp,
    )
}

/**
 * Shown when the filtered catalog is empty. The button is disabled while a sync runs and its label
 * switches to the syncing text.
 */
@Composable
internal fun EmptyOrderCatalogState(isLoading: Boolean, onRefresh: () -> Unit) {
    val colors = optioColors()
    Column(Modifier.fillMaxWidth().padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(orderText(OptioStringKey.OrderCatalogEmpty), color = colors.textPrimary, fontWeight = FontWeight.SemiBold)
        Text(orderText(OptioStringKey.OrderCatalogEmptyHint), color = colors.textSecondary, fontSize = 12.sp, textAlign = TextAlign.Center)
        OutlinedButton(onClick = onRefresh, enabled = !isLoading) {
            Text(orderText(if (isLoading) OptioStringKey.OrderCatalogSyncing else OptioStringKey.OrderCatalogSync))
        }
    }
}

@Composable
internal fun MobileOrderSection(content: @Composable ColumnScope.() -> Unit) {
    // Stacks the section content in a padded, full-width column.
    Column(Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp), content = content)
}

@Composable
internal fun MobileOrderChip(label: String, selected: Boolean, onClick: () -> Unit) {
    // Padding on the end keeps chips in a row apart.
    FilterChip(selected = selected, onClick = onClick, label = { Text(label) }, modifier = Modifier.padding(end = 6.dp))
}

@Composable
internal fun MobileOrderEmptyCartState(onClick: () -> Unit) {
    Column(Modifier.fillMaxWidth().padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        // The colors are read here rather than passed in by the caller.
        Text(orderText(OptioStringKey.OrderCartEmpty), color = optioColors().textSecondary)
        TextButton(onClick = onClick) { Text(orderText(OptioStringKey.OrderAddButton)) }
    }
}

/** The products step of the mobile order: search or scan a code, category chips, the catalog. */
@Composable
internal fun MobileCreateOrderProductsContent(
    colors: OptioThemeColors,
    viewModel: OrderViewModel,
    productSearch: String,
    onProductSearchChange: (String) -> Unit,
    catalogTabs: List<OrderCategoryOption>,
    validationMessage: String?,
    scannerMode: MutableState<Boolean>,
    barcodeInput: MutableState<String>,
    barcodeMessage: MutableState<String?>,
    isCatalogRefreshing: Boolean,
    onRefreshCatalog: () -> Unit,
) {
    // The switch flips the shared scannerMode state, which chooses between the scan field and the
    // search field below.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(localizedUiText("Сканер", "Сканер", "Scanner", "Tarayıcı"), Modifier.weight(1f), color = colors.textPrimary)
        Switch(checked = scannerMode.value, onCheckedChange = { scannerMode.value = it })
    }
    if (scannerMode.value) {
        // Each change is looked up in the view model. A match is added to the cart and its name
        // becomes the message; no match sets the message to null.
        GradientOutlinedTextField(barcodeInput.value, { code ->
            barcodeInput.value = code
            val found = viewModel.findByBarcodeOrSku(code)
            // A whole code clears the field for the next scan; a partial match keeps the typed text.
            barcodeMessage.value = found?.let { viewModel.addToCart(it); if (it.orderHasExactCode(code)) barcodeInput.value = ""; it.name }
        }, localizedUiText("Штрихкод или артикул", "Штрихкод не артикул", "Barcode or SKU", "Barkod veya SKU"), Modifier.fillMaxWidth())
        // The last matched product name stays visible until the next change in the field.
        barcodeMessage.value?.let { Text(it, color = colors.success, fontSize = 12.sp) }
    } else {
        // Search mode hands every change to the caller, which owns the search text.
        GradientOutlinedTextField(productSearch, onProductSearchChange, orderText(OptioStringKey.OrderProductSearchPlaceholder), Modifier.fillMaxWidth())
    }
    Row {
        // Each chip stores its raw value as the view model's category, and a chip is selected when
        // the two are equal.
        catalogTabs.forEach { option ->
            MobileOrderChip(orderCategoryLabel(option), viewModel.selectedCategory == option.rawValue) { viewModel.selectedCategory = option.rawValue }
        }
    }
    // The search text is passed in scanner mode too, so a search typed earlier still filters the
    // list while scanning.
    val items = viewModel.getFilteredVisibleItems(productSearch)
    // An empty result shows the sync prompt. Otherwise at most the first 50 items get rows.
    if (items.isEmpty()) EmptyOrderCatalogState(isCatalogRefreshing, onRefreshCatalog)
    else items.take(50).forEach { CatalogRow(it, viewModel) }
    validationMessage?.let { Text(it, color = colors.danger, fontSize = 12.sp) }
}

/**
 * A null exception message gives an empty reason in the text.
 */
internal fun orderStorageErrorMessage(error: Exception): String = localizedUiText(
    "Не удалось сохранить заказ на устройстве: {reason}",
    "Тапсырысты құрылғыда сақтау мүмкін болмады: {reason}",
    "Could not save the order on this device: {reason}",
    "Sipariş bu cihaza kaydedilemedi: {reason}",
    "reason" to error.message.orEmpty(),
)

/**
 * Sends every local order that has lines and no server document yet as a SALE document; a sent one
 * is stored back with its server id and number, one that fails with a retryable error stays in the
 * offline queue. Returns how many were sent or queued.
 */
suspend fun uploadMovementOrderDocumentsRemoteQueue(repository: OrderRepository, api: OptioOperationsApi): Int {
    // Counts both sent orders and orders left for retry, so the result does not tell them apart.
    var count = 0
    // Only orders without a server document and with at least one line are sent, so saving the
    // server id keeps an order from being sent twice.
    repository.getAllOrders().filter { it.serverDocumentId.isBlank() && it.lines.isNotEmpty() }.forEach { order ->
        val request = runCatching { order.toMovementDocumentRequest() }.getOrNull() ?: return@forEach
        // Requests are sent one after another, each awaited before the next.
        api.createMovementDocument(request)
            .onSuccess { document ->
                repository.saveOrder(order.copy(serverDocumentId = document.id, serverDocumentNumber = document.number, status = document.status))
                count++
            }
            .onFailure { if (OfflineSyncQueue.shouldQueueForRetry(it)) count++ else throw it }
    }
    // The bootstrap is refreshed only when at least one order was sent or queued.
    if (count > 0) api.refreshVisibleBootstrap()
    return count
}

/**
 * A queue entry whose payload has this order id gives the message. Otherwise a positive count
 * gives the sent message and zero gives the saved-on-device message.
 */
internal fun LocalOrder.localSaveCompletionMessage(queuedCount: Int): String =
    OfflineSyncQueue.state.value.items.firstOrNull { it.orderPayload?.id == id }?.toOrderSyncMessage(id)
        ?: orderMessage(if (queuedCount > 0) OptioStringKey.OrderSyncSentMessage else OptioStringKey.OrderSyncSavedLocalMessage, id)

/**
 * A non-blank reason is added in parentheses, so "timeout" yields the saved message followed by "
 * (timeout)".
 */
internal fun LocalOrder.localOnlySaveMessage(reason: String): String =
    orderMessage(OptioStringKey.OrderSyncSavedLocalMessage, id) + reason.takeIf { it.isNotBlank() }?.let { " ($it)" }.orEmpty()

/** Sends the new status of those orders that are on the server; a refusal comes back as the message to show. */
suspend fun pushOrderStatus(api: OptioOperationsApi, orders: List<LocalOrder>, status: String): String? {
    // Orders without a server document are skipped, so purely local orders keep their status only
    // on the device.
    val sent = orders.filter { it.serverDocumentId.isNotBlank() }
    // With no order on the server, nothing is sent and there is no refresh.
    if (sent.isEmpty()) return null
    // Updates run one at a time. Each failure becomes "id: message", for example "ORD-1:
    // conflict", and successes add nothing.
    val failures = sent.mapNotNull { order -> api.updateMovementDocumentStatus(order.serverDocumentId, status, null).exceptionOrNull()?.let { "${order.id}: ${it.message.orEmpty()}" } }
    // The refresh runs even when every update failed.
    api.refreshVisibleBootstrap()
    // Failures are joined with "; ". The result is null when every update succeeded.
    return failures.takeIf { it.isNotEmpty() }?.joinToString("; ")
}
