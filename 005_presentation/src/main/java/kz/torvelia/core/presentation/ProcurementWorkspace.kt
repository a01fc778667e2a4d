/*
 * The procurement workspace (menu "pc"): the root that owns the state of the surviving pieces
 * (ProcurementWorkspaceHeader, ProcurementWorkspaceItemContent, PurchaseOrderListItem,
 * ProcurementWorkspaceContent, loadProcurementData, loadPurchases, loadBatches) and composes
 * them, with the forms those pieces call (purchase editor and details, packaging editor, lot
 * details) and their small helpers. A "B2B" tab shows the supplier's DesktopB2bWorkspace, whose
 * "my orders" goes to onOrders.
 */
package kz.torvelia.core.presentation

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.math.BigDecimal
import java.util.UUID
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kz.torvelia.core.access.OptioPermissions
import kz.torvelia.core.access.hasOptioPermission
import kz.torvelia.core.export.DocumentPdfAction
import kz.torvelia.core.export.rememberDocumentPdfHandler
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.operations.OperationCounterpartyDto
import kz.torvelia.core.operations.OperationMovementDocumentItemDto
import kz.torvelia.core.operations.OperationProductDto
import kz.torvelia.core.operations.OperationWarehouseDto
import kz.torvelia.core.operations.OptioOperationsApi
import kz.torvelia.core.operations.ProductPackagingDto
import kz.torvelia.core.operations.PurchaseLineRequest
import kz.torvelia.core.operations.PurchaseOrderDto
import kz.torvelia.core.operations.SaveProductPackagingRequest
import kz.torvelia.core.operations.StockLotDto
import kz.torvelia.core.theme.optioColors
import kz.torvelia.core.utils.model.data.UserProfile

@Composable
fun ProcurementWorkspace(profile: UserProfile, onOrders: () -> Unit = {}) {
    // One API instance is kept across recompositions, and every loader, lookup and save below goes
    // through it.
    val api = remember { OptioOperationsApi() }
    // Coroutines for saves, PDFs and barcode lookups are launched in this scope, so they are
    // cancelled when the workspace leaves the composition.
    val scope = rememberCoroutineScope()
    val colors = optioColors()
    // Purchase rights gate the tab row, the supplier load and the default list view; receiving
    // needs either movement or inventory rights.
    val canPurchase = profile.hasOptioPermission(OptioPermissions.SUPPLIERS_MANAGE)
    val canReceive = profile.hasOptioPermission(OptioPermissions.MOVEMENT_CREATE) ||
        profile.hasOptioPermission(OptioPermissions.INVENTORY_MANAGE)
    val canPackage = profile.hasOptioPermission(OptioPermissions.INVENTORY_MANAGE)
    val canPick = profile.hasOptioPermission(OptioPermissions.ORDERS_CREATE)
    val showPdf = rememberDocumentPdfHandler()
    val warehouses = remember { mutableStateOf(emptyList<OperationWarehouseDto>()) }
    // The selected warehouse id, blank until one is chosen; the per-warehouse effect below does
    // nothing while it is blank.
    val warehouse = remember { mutableStateOf("") }
    val products = remember { mutableStateOf(emptyList<OperationProductDto>()) }
    val packages = remember { mutableStateOf(emptyList<ProductPackagingDto>()) }
    val suppliers = remember { mutableStateOf(emptyList<OperationCounterpartyDto>()) }
    val purchases = remember { mutableStateOf(emptyList<PurchaseOrderDto>()) }
    val lots = remember { mutableStateOf(emptyList<StockLotDto>()) }
    // Errors are kept apart: error is for the base load, warehouseError for the per-warehouse
    // lists and editorError for the open form, while notice carries the success message that
    // saveProcurement sets.
    val error = remember { mutableStateOf<String?>(null) }
    val warehouseError = remember { mutableStateOf<String?>(null) }
    val notice = remember { mutableStateOf<String?>(null) }
    val editorError = remember { mutableStateOf<String?>(null) }
    // While a save or PDF runs, busy is true: saveProcurement ignores new calls and the buttons
    // are disabled.
    val busy = remember { mutableStateOf(false) }
    val loading = remember { mutableStateOf(true) }
    // Users with purchase rights start on the purchase orders; everyone else starts on the lots
    // view. The header gets this state.
    val showReceipts = remember { mutableStateOf(canPurchase) }
    // A reload counter that both effects are keyed on; saveProcurement increments it after each
    // success.
    val refresh = remember { mutableIntStateOf(0) }
    // Names the form shown in the side card ("purchase", "lot", "order" and the others the content
    // chooses from); blank means no card.
    val editor = remember { mutableStateOf("") }
    val selectedOrder = remember { mutableStateOf<PurchaseOrderDto?>(null) }
    val selectedLot = remember { mutableStateOf<StockLotDto?>(null) }
    // The last save's request text and its attempt key, kept so that saveProcurement can reuse the
    // key on a retry.
    val attempt = remember { mutableStateOf<Pair<String, String>?>(null) }
    val barcode = remember { mutableStateOf("") }
    val barcodeProduct = remember { mutableStateOf("") }
    val scannedPackage = remember { mutableStateOf<ProductPackagingDto?>(null) }
    // An expiration status matched exactly against each lot; blank shows every status.
    val filter = remember { mutableStateOf("") }
    // 0 is the procurement view and 1 is B2B; the tab row that switches it is only shown with
    // purchase rights.
    var tab by remember { mutableIntStateOf(0) }
    // Restarts whenever refresh is bumped, so a successful save reloads the warehouses, products,
    // packagings and suppliers; loading stays true until loadProcurementData returns.
    LaunchedEffect(refresh.intValue) {
        loading.value = true
        loadProcurementData(api, canPurchase, warehouses, warehouse, products, packages, suppliers, error)
        loading.value = false
    }
    // Keyed on both the warehouse and refresh, so choosing another warehouse or saving reloads its
    // orders and lots. A blank warehouse leaves the current lists as they are.
    LaunchedEffect(warehouse.value, refresh.intValue) {
        if (warehouse.value.isBlank()) return@LaunchedEffect
        // The two loads run one after the other, and each returns a Result so that one failure
        // does not hide the other list.
        val orders = loadPurchases(canPurchase, api, warehouse.value)
        val batches = loadBatches(api, warehouse.value)
        // A failed load shows an empty list, not rows left over from another warehouse.
        purchases.value = orders.getOrNull().orEmpty()
        lots.value = batches.getOrNull().orEmpty()
        // The orders error wins when both loads fail; when both succeed this is null, which clears
        // an earlier message.
        warehouseError.value = (orders.exceptionOrNull() ?: batches.exceptionOrNull())?.message
        // The open order is shown again as the server now has it.
        selectedOrder.value = purchases.value.firstOrNull { it.id == selectedOrder.value?.id }
    }
    Column(Modifier.fillMaxSize()) {
        if (canPurchase) {
            TabRow(selectedTabIndex = tab) {
                Tab(selected = tab == 0, onClick = { tab = 0 }, text = { Text(localizedUiText("Закупки", "Сатып алу", "Procurement", "Satın alma")) })
                Tab(selected = tab == 1, onClick = { tab = 1 }, text = { Text("B2B") })
            }
        }
        // The B2B tab replaces the whole body; return@Column skips the lists and the editor card.
        if (tab == 1) {
            DesktopB2bWorkspace(onOrders = onOrders)
            return@Column
        }
        Row(Modifier.fillMaxSize()) {
            // A lot is shown only if it passes both filters. For example, filter "EXPIRED" with
            // barcodeProduct "p1" keeps only the expired lots of p1; both blank keep every lot.
            val visibleLots = lots.value.filter {
                (filter.value.isBlank() || it.expirationStatus == filter.value) &&
                    (barcodeProduct.value.isBlank() || it.productId == barcodeProduct.value)
            }
            // Weight 1f lets the list take the width left beside the fixed 560dp editor card.
            LazyColumn(Modifier.weight(1f).padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                item {
                    // The header gets the state holders themselves rather than their values; the
                    // warehouse picker slot writes the chosen id into warehouse, which restarts
                    // the per-warehouse effect.
                    ProcurementWorkspaceHeader(
                        warehousePicker = {
                            ProcurementChoice(
                                localizedUiText("Склад", "Қойма", "Warehouse", "Depo"),
                                warehouse.value,
                                warehouses.value.map { it.id to it.name },
                            ) { warehouse.value = it }
                        },
                        errorState = error,
                        refreshState = refresh,
                        busyState = busy,
                        loadingState = loading,
                        colors = colors,
                        warehouseErrorState = warehouseError,
                        noticeState = notice,
                        canPurchase = canPurchase,
                        showReceiptsState = showReceipts,
                    )
                }
                if (showReceipts.value) {
                    item {
                        // Opening the form clears any error left by an earlier one. A purchase
                        // needs a chosen warehouse, and nothing opens while a save is running.
                        Button(onClick = { editorError.value = null; editor.value = "purchase" }, enabled = !busy.value && warehouse.value.isNotBlank()) {
                            Text(localizedUiText("+ Заказ поставщику", "+ Жеткізушіге тапсырыс", "+ Purchase order", "+ Satın alma siparişi"))
                        }
                    }
                    if (purchases.value.isEmpty()) item { Text(localizedUiText("Заказов поставщикам нет", "Жеткізушілерге тапсырыс жоқ", "No purchase orders", "Satın alma siparişi yok"), color = colors.textSecondary) }
                    // The row class is called from a lambda: as a function-type value it lacks the composer parameters.
                    val row = PurchaseOrderListItem(purchases.value, selectedOrder, editor)
                    // Each lazy item passes its own scope explicitly as the receiver of the row
                    // function.
                    items(purchases.value.size) { index -> row(this, index) }
                } else {
                    item {
                        // The barcode and expiry-filter bar gets the same state holders that
                        // visibleLots reads.
                        ProcurementWorkspaceItemContent(scope, api, barcode, barcodeProduct, scannedPackage, products, canPackage, filter, editor)
                    }
                    if (visibleLots.isEmpty()) item { Text(localizedUiText("Партий нет", "Партиялар жоқ", "No lots", "Parti yok"), color = colors.textSecondary) }
                    items(visibleLots.size) { index ->
                        val lot = visibleLots[index]
                        // The subtitle pairs the lot number with its available quantity; a click
                        // opens the lot form for that lot.
                        DistributionWarehouseRow(lot.productName, "${lot.number} · ${lot.available}", lotStatus(lot.expirationStatus)) {
                            selectedLot.value = lot
                            editor.value = "lot"
                        }
                    }
                }
            }
            // The side card appears whenever a form is named. ProcurementWorkspaceContent returns
            // a composable lambda, which the trailing () invokes at once.
            if (editor.value.isNotBlank()) {
                Card(Modifier.width(560.dp).padding(12.dp)) {
                    ProcurementWorkspaceContent(
                        scope, api, editorError, colors, editor, products, suppliers, packages, busy, warehouse, attempt, notice,
                        refresh, selectedOrder, canReceive, canPurchase, showPdf, selectedLot, canPurchase, canPick,
                    )()
                }
            }
        }
    }
}

/** A labelled dropdown of (key, label) options; the caller owns the selected key. */
@Composable
internal fun ProcurementChoice(title: String, selected: String, options: List<Pair<String, String>>, onSelect: (String) -> Unit) {
    // Each dropdown keeps its own open flag, so several on one form do not open together.
    var expanded by remember { mutableStateOf(false) }
    Box {
        Column {
            Text(title, style = MaterialTheme.typography.labelMedium)
            OutlinedButton(onClick = { expanded = true }) {
                // A key that matches no option, such as the blank key before any choice, shows
                // "—".
                Text(options.firstOrNull { it.first == selected }?.second ?: "—", maxLines = 1)
            }
        }
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            options.forEach { (key, label) ->
                DropdownMenuItem(text = { Text(label) }, onClick = { onSelect(key); expanded = false })
            }
        }
    }
}

/** One clickable list row: title, subtitle and a status pill. */
@Composable
internal fun DistributionWarehouseRow(title: String, subtitle: String, status: String, onClick: () -> Unit) {
    val colors = optioColors()
    // The whole card is the click target, not just the title.
    Card(Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(title, style = MaterialTheme.typography.titleSmall)
                Text(subtitle, color = colors.textSecondary, style = MaterialTheme.typography.bodySmall)
            }
            DistributionStatusPill(status)
        }
    }
}

/** Opens the order in the editor. */
internal fun ProcurementOrderAction(order: PurchaseOrderDto, selected: MutableState<PurchaseOrderDto?>, editor: MutableState<String>): () -> Unit = {
    selected.value = order
    editor.value = "order"
}

/**
 * Maps server order-status codes to localized labels; an unknown code is shown as it is.
 */
internal fun procurementStatus(status: String): String = when (status) {
    "DRAFT" -> localizedUiText("Черновик", "Жоба", "Draft", "Taslak")
    "SENT" -> localizedUiText("Отправлен", "Жіберілді", "Sent", "Gönderildi")
    "PARTIALLY_RECEIVED" -> localizedUiText("Принят частично", "Ішінара қабылданды", "Partly received", "Kısmen alındı")
    "RECEIVED" -> localizedUiText("Принят", "Қабылданды", "Received", "Alındı")
    "CLOSED" -> localizedUiText("Закрыт", "Жабылды", "Closed", "Kapandı")
    "CANCELLED" -> localizedUiText("Отменён", "Бас тартылды", "Cancelled", "İptal")
    else -> status
}

/**
 * Unlike procurementStatus, any other value, blank included, gets the "no expiry" label.
 */
internal fun lotStatus(status: String): String = when (status) {
    "EXPIRING" -> localizedUiText("Истекает", "Мерзімі бітуде", "Expiring", "Süresi doluyor")
    "EXPIRED" -> localizedUiText("Просрочена", "Мерзімі өтті", "Expired", "Süresi doldu")
    "OK" -> localizedUiText("В сроке", "Мерзімінде", "In date", "Geçerli")
    else -> localizedUiText("Срок не указан", "Мерзімі көрсетілмеген", "No expiry", "Tarih yok")
}

/**
 * A failed call gives an empty list with no error, and inactive warehouses are dropped.
 */
internal suspend fun loadStores(api: OptioOperationsApi): List<OperationWarehouseDto> =
    api.listWarehouses().getOrNull().orEmpty().filter { it.isActive }

/**
 * The Result is returned unchanged so the caller can report a failure.
 */
internal suspend fun loadCatalog(api: OptioOperationsApi): Result<List<OperationProductDto>> = api.listProducts(forceRefresh = true)

internal suspend fun loadUnits(api: OptioOperationsApi): Result<List<ProductPackagingDto>> = api.listProductPackagings(forceRefresh = true)

/**
 * Without purchase rights no request is sent, and the result is an empty success.
 */
internal suspend fun loadVendors(canPurchase: Boolean, api: OptioOperationsApi): Result<List<OperationCounterpartyDto>> =
    if (canPurchase) api.listCounterparties(forceRefresh = true) else Result.success(emptyList())

/** Typing a new barcode forgets the product and package the last one resolved to. */
internal fun changeSearch(barcode: MutableState<String>, barcodeProduct: MutableState<String>, scannedPackage: MutableState<ProductPackagingDto?>, value: String) {
    // Clearing the product and package here means the lot list stops filtering until the new code
    // is resolved.
    barcode.value = value
    barcodeProduct.value = ""
    scannedPackage.value = null
}

/** A submitted barcode resolves to a packaging's product, else to the product holding that barcode. */
internal fun resolveBarcode(
    scope: CoroutineScope,
    api: OptioOperationsApi,
    barcode: MutableState<String>,
    scannedPackage: MutableState<ProductPackagingDto?>,
    products: MutableState<List<OperationProductDto>>,
    barcodeProduct: MutableState<String>,
    value: String,
) {
    // The trimmed code is written back into the field; a blank code stops here without a lookup.
    val code = value.trim()
    barcode.value = code
    if (code.isEmpty()) return
    scope.launch {
        // Only active packagings can match, and the first match wins.
        val pack = api.listProductPackagings().getOrNull().orEmpty().firstOrNull { it.active && it.barcode == code }
        scannedPackage.value = pack
        // If no packaging matches, the product's own barcode is tried; with no match either, the
        // result is blank, and blank turns the product filter off. Example: "123" on a package of
        // p2 gives p2.
        barcodeProduct.value = pack?.productId ?: products.value.firstOrNull { it.barcode == code }?.id.orEmpty()
    }
}

/**
 * Runs one save: a retry of the same request keeps its attempt key. Success closes the editor,
 * shows a notice and reloads the lists; a failure stays in the editor as its error.
 */
internal fun saveProcurement(
    api: OptioOperationsApi,
    attempt: MutableState<Pair<String, String>?>,
    notice: MutableState<String?>,
    editor: MutableState<String>,
    refresh: MutableIntState,
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    error: MutableState<String?>,
    request: Any,
    call: suspend (String) -> Result<*>,
) {
    // A second click while a save is running is dropped.
    if (busy.value) return
    // The key is reused only when the request's toString() equals the last attempt's. Example:
    // request R fails with key k1; a retry of R sends k1 again, but an edited R' gets a fresh
    // UUID.
    val key = attempt.value?.takeIf { it.first == request.toString() }?.second ?: UUID.randomUUID().toString()
    // The attempt is stored before the call so that a failure leaves it in place for the retry.
    attempt.value = request.toString() to key
    scope.launch {
        busy.value = true
        error.value = null
        call(key).onSuccess {
            // Success forgets the attempt, so the next save gets a new key.
            attempt.value = null
            notice.value = localizedUiText("Сохранено", "Сақталды", "Saved", "Kaydedildi")
            editor.value = ""
            // Bumping refresh reloads both effects, which also re-reads the open order from the
            // server.
            refresh.intValue++
        }.onFailure { error.value = it.message ?: localizedUiText("Не удалось сохранить", "Сақталмады", "Could not save", "Kaydedilemedi") }
        // Busy is cleared after either outcome.
        busy.value = false
    }
}

/** Fetches a PDF, checks it and hands it to the desktop handler; a failure becomes the error line. */
internal fun generatePdf(
    showPdf: suspend (DocumentPdfAction, String, ByteArray) -> Boolean,
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    error: MutableState<String?>,
    action: DocumentPdfAction,
    name: String,
    fetch: suspend () -> Result<ByteArray>,
) {
    // Every failure of the fetch or the handler ends up in error and never escapes the coroutine.
    scope.launch {
        busy.value = true
        error.value = null
        try {
            handleDistributionPdf(action, name, fetch, showPdf)
        } catch (cancel: CancellationException) {
            // Cancellation is rethrown so the scope can still cancel this job and not report it as
            // an error.
            throw cancel
        } catch (failure: Exception) {
            error.value = failure.message
        } finally {
            // Busy is cleared even when the job is cancelled.
            busy.value = false
        }
    }
}

/** A new purchase order: supplier and lines of product, quantity, cost and optional packaging. */
@Composable
internal fun PurchaseEditor(
    products: List<OperationProductDto>,
    suppliers: List<OperationCounterpartyDto>,
    packages: List<ProductPackagingDto>,
    enabled: Boolean,
    onCreate: (String, List<PurchaseLineRequest>) -> Unit,
) {
    // The supplier id, blank until one is picked; Create stays disabled while it is blank.
    var supplier by remember { mutableStateOf("") }
    // Each line is (product id, quantity text, cost text), and the form starts with one empty
    // line.
    val lines = remember { mutableStateListOf(Triple("", "", "")) }
    // Runs parallel to lines by index; both lists grow together so the indexes stay aligned.
    val packaging = remember { mutableStateListOf("") }
    Text(localizedUiText("Заказ поставщику", "Жеткізушіге тапсырыс", "Purchase order", "Satın alma siparişi"), style = MaterialTheme.typography.titleMedium)
    ProcurementChoice(localizedUiText("Поставщик", "Жеткізуші", "Supplier", "Tedarikçi"), supplier, suppliers.map { it.id to it.name }) { supplier = it }
    lines.forEachIndexed { index, (product, quantity, cost) ->
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
            ProcurementChoice(localizedUiText("Товар", "Тауар", "Product", "Ürün"), product, products.map { it.id to it.name }) {
                // Picking a product fills the cost from its purchase price only if the cost is
                // still blank. The packaging is reset because it belonged to the previous product.
                lines[index] = Triple(it, quantity, cost.ifBlank { products.firstOrNull { p -> p.id == it }?.purchasePriceTenge?.toString().orEmpty() })
                packaging[index] = ""
            }
            // Quantity and cost are kept as raw text and parsed only when Create is pressed.
            OutlinedTextField(quantity, { lines[index] = Triple(product, it, cost) }, Modifier.widthIn(max = 90.dp), label = { Text(localizedUiText("Кол-во", "Саны", "Qty", "Adet")) }, singleLine = true)
            OutlinedTextField(cost, { lines[index] = Triple(product, quantity, it) }, Modifier.widthIn(max = 110.dp), label = { Text("₸") }, singleLine = true)
            // The packaging choice appears only when the chosen product has active packagings.
            val own = packages.filter { it.active && it.productId == product }
            if (own.isNotEmpty()) {
                // The blank key means no packaging; the other labels read as label × base factor.
                ProcurementChoice(localizedUiText("Упаковка", "Қаптама", "Package", "Ambalaj"), packaging[index], listOf("" to "—") + own.map { it.id to "${it.label} × ${it.baseFactor}" }) { packaging[index] = it }
            }
        }
    }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // A new line adds an empty slot to both lists at once.
        TextButton(onClick = { lines += Triple("", "", ""); packaging += "" }, enabled = enabled) { Text(localizedUiText("+ строка", "+ жол", "+ line", "+ satır")) }
        Button(
            onClick = {
                onCreate(supplier, lines.mapIndexedNotNull { index, (product, quantity, cost) ->
                    if (product.isBlank()) null else PurchaseLineRequest(product, quantity.trim().replace(',', '.'), cost.trim().toLongOrNull() ?: 0L, packaging[index].ifBlank { null })
                })
            },
            enabled = enabled && supplier.isNotBlank() && lines.any { it.first.isNotBlank() },
        ) { Text(localizedUiText("Создать", "Құру", "Create", "Oluştur")) }
    }
}

/**
 * One purchase order: its lines with ordered and received quantities, the status moves the order
 * allows now, a receipt of what is still due, and its PDFs.
 */
@Composable
internal fun PurchaseDetails(
    order: PurchaseOrderDto,
    packages: List<ProductPackagingDto>,
    canReceive: Boolean,
    canUpdate: Boolean,
    enabled: Boolean,
    onTransition: (String, String) -> Unit,
    onReceipt: (List<OperationMovementDocumentItemDto>) -> Unit,
    onCommercialPdf: (DocumentPdfAction) -> Unit,
    onReceiptPdf: (DocumentPdfAction, String) -> Unit,
    onLinePdf: suspend (String) -> Result<ByteArray>,
) {
    val colors = optioColors()
    Text("${order.number} · ${order.supplierName}", style = MaterialTheme.typography.titleMedium)
    DistributionStatusPill(procurementStatus(order.status))
    // The fields are recreated when the order id, revision or lines change. Each holds what is
    // still due, never below zero, with unparsable text taken as zero. Example: quantity "10" with
    // received "3.5" gives "6.5".
    val due = remember(order.id, order.revision, order.lines) {
        order.lines.map { mutableStateOf(((it.quantity.toBigDecimalOrNull() ?: BigDecimal.ZERO) - (it.received.toBigDecimalOrNull() ?: BigDecimal.ZERO)).max(BigDecimal.ZERO).toDouble().let(::plainQuantity)) }
    }
    // Receipts are offered only for sent or partly received orders.
    val receiving = order.status == "SENT" || order.status == "PARTIALLY_RECEIVED"
    order.lines.forEachIndexed { index, line ->
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Column(Modifier.weight(1f)) {
                Text(line.productName)
                Text(
                    "${line.quantity} · ${localizedUiText("принято", "қабылданды", "received", "alındı")} ${line.received} · ${b2bMoney(line.unitCostTenge)}" +
                        line.packagingLabel.takeIf { it.isNotBlank() }?.let { " · $it × ${line.packagingFactor}" }.orEmpty(),
                    color = colors.textSecondary,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // A line's receive field is shown only when receiving is open and the user may
            // receive.
            if (receiving && canReceive) {
                OutlinedTextField(due[index].value, { due[index].value = it }, Modifier.widthIn(max = 110.dp), label = { Text(localizedUiText("Принять", "Қабылдау", "Receive", "Al")) }, singleLine = true)
            }
        }
    }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        if (canUpdate) {
            // DRAFT can be sent, and received or partly received orders can be closed; the second
            // argument is always blank here.
            when (order.status) {
                "DRAFT" -> Button(onClick = { onTransition("SENT", "") }, enabled = enabled) { Text(localizedUiText("Отправить поставщику", "Жеткізушіге жіберу", "Send to supplier", "Tedarikçiye gönder")) }
                "RECEIVED", "PARTIALLY_RECEIVED" -> OutlinedButton(onClick = { onTransition("CLOSED", "") }, enabled = enabled) { Text(localizedUiText("Закрыть заказ", "Тапсырысты жабу", "Close order", "Siparişi kapat")) }
            }
            // Only draft or sent orders can be cancelled.
            if (order.status == "DRAFT" || order.status == "SENT") {
                TextButton(onClick = { onTransition("CANCELLED", "") }, enabled = enabled) { Text(localizedUiText("Отменить", "Болдырмау", "Cancel", "İptal")) }
            }
        }
        if (receiving && canReceive) {
            Button(
                onClick = {
                    onReceipt(order.lines.mapIndexedNotNull { index, line ->
                        val quantity = due[index].value.replace(',', '.').toDoubleOrNull() ?: return@mapIndexedNotNull null
                        // Both the price and the purchase price take the line's unit cost;
                        // procurementLineId ties the movement to its order line.
                        if (quantity == 0.0) null else OperationMovementDocumentItemDto(
                            productId = line.productId, productName = line.productName, quantity = quantity,
                            priceTenge = line.unitCostTenge, purchasePriceTenge = line.unitCostTenge, procurementLineId = line.id,
                        )
                    })
                },
                enabled = enabled,
            ) { Text(localizedUiText("Принять на склад", "Қоймаға қабылдау", "Receive into stock", "Depoya al")) }
        }
    }
    Text(localizedUiText("Заказ поставщику, PDF", "Жеткізушіге тапсырыс, PDF", "Purchase order PDF", "Sipariş PDF"), style = MaterialTheme.typography.labelMedium)
    DistributionPdfActions(enabled, onCommercialPdf)
    // Receipts are numbered from 1 in list order, and each one's PDF actions pass its own receipt
    // id.
    order.receiptIds.forEachIndexed { index, receiptId ->
        Text("${localizedUiText("Приход", "Кіріс", "Receipt", "Giriş")} ${index + 1}", style = MaterialTheme.typography.labelMedium)
        DistributionPdfActions(enabled) { onReceiptPdf(it, receiptId) }
    }
}

/**
 * Whole numbers drop the decimal part: 6.0 gives "6", while 6.5 stays "6.5".
 */
private fun plainQuantity(value: Double): String = if (value % 1.0 == 0.0) value.toLong().toString() else value.toString()

/** A product's packaging: label, how many base units it holds and its barcode. */
@Composable
internal fun PackagingEditor(
    products: List<OperationProductDto>,
    packages: List<ProductPackagingDto>,
    enabled: Boolean,
    onSave: (SaveProductPackagingRequest) -> Unit,
) {
    // These fields are not keyed to any product, so the typed text survives switching products.
    var product by remember { mutableStateOf("") }
    var label by remember { mutableStateOf("") }
    var factor by remember { mutableStateOf("") }
    var code by remember { mutableStateOf("") }
    Text(localizedUiText("Упаковка товара", "Тауар қаптамасы", "Product packaging", "Ürün ambalajı"), style = MaterialTheme.typography.titleMedium)
    ProcurementChoice(localizedUiText("Товар", "Тауар", "Product", "Ürün"), product, products.map { it.id to it.name }) { product = it }
    // The chosen product's active packagings are listed for reference, with the barcode appended
    // only when it is not blank.
    packages.filter { it.productId == product && it.active }.forEach {
        Text("${it.label} × ${it.baseFactor}${it.barcode?.takeIf(String::isNotBlank)?.let { b -> " · $b" }.orEmpty()}", style = MaterialTheme.typography.bodySmall)
    }
    OutlinedTextField(label, { label = it }, label = { Text(localizedUiText("Название (ящик, коробка)", "Атауы", "Label", "Etiket")) }, singleLine = true)
    OutlinedTextField(factor, { factor = it }, label = { Text(localizedUiText("Штук в упаковке", "Қаптамадағы дана", "Units per package", "Ambalajdaki adet")) }, singleLine = true)
    OutlinedTextField(code, { code = it }, label = { Text(localizedUiText("Штрихкод", "Штрихкод", "Barcode", "Barkod")) }, singleLine = true)
    // The factor is sent as text with a comma turned into a dot, and the trimmed barcode may be
    // empty. Saving needs only a product.
    Button(
        onClick = { onSave(SaveProductPackagingRequest(product, label.trim(), factor.trim().replace(',', '.'), code.trim())) },
        enabled = enabled && product.isNotBlank(),
    ) { Text(localizedUiText("Сохранить", "Сақтау", "Save", "Kaydet")) }
}

/** One stock lot: what is left of it, a return to its supplier, and picking it for an order line. */
@Composable
internal fun LotDetails(
    api: OptioOperationsApi,
    lot: StockLotDto,
    enabled: Boolean,
    canPick: Boolean,
    canCorrect: Boolean,
    onSelectForOrder: (String, String, String) -> Unit,
    onReturn: (Double, String) -> Unit,
) {
    val colors = optioColors()
    // Keyed on the lot id, so opening another lot starts with empty fields.
    var quantity by remember(lot.id) { mutableStateOf("") }
    var reason by remember(lot.id) { mutableStateOf("") }
    var orderId by remember(lot.id) { mutableStateOf("") }
    var itemId by remember(lot.id) { mutableStateOf("") }
    Text("${lot.productName} · ${lot.number}", style = MaterialTheme.typography.titleMedium)
    DistributionStatusPill(lotStatus(lot.expirationStatus))
    Text(
        listOfNotNull(
            lot.receivedOn?.let { "${localizedUiText("Принята", "Қабылданды", "Received", "Alındı")} $it" },
            lot.expiresOn?.let { "${localizedUiText("Годна до", "Жарамды", "Expires", "SKT")} $it" },
            "${localizedUiText("Остаток", "Қалдық", "Left", "Kalan")} ${lot.quantity} / ${lot.initialQuantity}",
            lot.unitCostTenge?.let(::b2bMoney),
        ).joinToString(" · "),
        color = colors.textSecondary,
    )
    // One reason field serves both the return and the pick.
    OutlinedTextField(reason, { reason = it }, label = { Text(localizedUiText("Причина", "Себебі", "Reason", "Neden")) }, singleLine = true)
    // The return row exists only when enabled; its button also needs canCorrect and some quantity
    // text.
    if (enabled) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedTextField(quantity, { quantity = it }, Modifier.widthIn(max = 120.dp), label = { Text(localizedUiText("Кол-во", "Саны", "Qty", "Adet")) }, singleLine = true)
            OutlinedButton(
                onClick = { onReturn(quantity.replace(',', '.').toDoubleOrNull() ?: 0.0, reason.trim()) },
                enabled = canCorrect && quantity.isNotBlank(),
            ) { Text(localizedUiText("Вернуть поставщику", "Жеткізушіге қайтару", "Return to supplier", "Tedarikçiye iade")) }
        }
    }
    // The pick row needs canPick, and its button also needs canCorrect plus both an order id and a
    // line id.
    if (canPick) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedTextField(orderId, { orderId = it }, Modifier.widthIn(max = 150.dp), label = { Text(localizedUiText("Заказ", "Тапсырыс", "Order", "Sipariş")) }, singleLine = true)
            OutlinedTextField(itemId, { itemId = it }, Modifier.widthIn(max = 150.dp), label = { Text(localizedUiText("Строка", "Жол", "Line", "Satır")) }, singleLine = true)
            OutlinedButton(
                onClick = { onSelectForOrder(orderId.trim(), itemId.trim(), reason.trim()) },
                enabled = canCorrect && orderId.isNotBlank() && itemId.isNotBlank(),
            ) { Text(localizedUiText("Взять для заказа", "Тапсырысқа алу", "Pick for order", "Sipariş için seç")) }
        }
    }
}
