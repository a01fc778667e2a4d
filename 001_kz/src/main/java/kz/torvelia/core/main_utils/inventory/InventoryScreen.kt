/*
 * The inventory (product catalogue) screen: it owns the loaded products and stock, the search
 * text, the CSV import preview and the create/edit dialogs, and composes InventoryTop, InventoryRow
 * and the two product dialogs around them. Saves go through InventorySaveProductAction, CSV
 * imports through InventoryImportAction; both reload the list with reloadInventory. The small
 * pieces the dialogs and rows call (labels, badges, submit checks) are kept here too.
 */
package kz.torvelia.core.main_utils.inventory

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kz.torvelia.core.files.pickCsvTextFile
import kz.torvelia.core.main_utils.AdaptiveFormContainer
import kz.torvelia.core.main_utils.GradientOutlinedTextField
import kz.torvelia.core.main_utils.inventory.models.InventoryTop
import kz.torvelia.core.main_utils.inventory.models.data.InventoryItem
import kz.torvelia.core.main_utils.inventory.models.data.InventoryStockStatus
import kz.torvelia.core.main_utils.orders.orderQuantityText
import kz.torvelia.core.main_utils.orders.orderSearchText
import kz.torvelia.core.operations.OperationProductDto
import kz.torvelia.core.operations.OperationReorderSuggestionDto
import kz.torvelia.core.operations.OperationStockBalanceDto
import kz.torvelia.core.operations.OperationStockMovementLedgerDto
import kz.torvelia.core.operations.OperationUpsertProductRequest
import kz.torvelia.core.operations.OperationsBootstrapCache
import kz.torvelia.core.operations.OperationsBootstrapCacheState
import kz.torvelia.core.operations.OptioOperationsApi
import kz.torvelia.core.operations.WorkspaceRefreshSignal
import kz.torvelia.core.theme.OptioThemeColors
import kz.torvelia.core.theme.optioColors

/**
 * Without canManageInventory, rows get no edit callback, so the edit dialog can't be opened; the
 * flag is also passed to InventoryTop.
 */
@Composable
fun InventoryScreen(canManageInventory: Boolean = false) {
    val colors = optioColors()
    // One api client lives for the screen's lifetime and is shared by every reload and action.
    val api = remember { OptioOperationsApi() }
    val scope = rememberCoroutineScope()
    // The bootstrap cache state is collected here and passed on to reloads, save and import
    // actions, and the price label dialog.
    val bootstrapState = OperationsBootstrapCache.state.collectAsState()
    // remoteItems are the list rows built from remoteProducts and the stock balances.
    // remoteProducts keeps the full product records the edit dialog needs.
    val remoteItems = remember { mutableStateOf(emptyList<InventoryItem>()) }
    val remoteProducts = remember { mutableStateOf(emptyList<OperationProductDto>()) }
    val reorderSuggestions = remember { mutableStateOf(emptyList<OperationReorderSuggestionDto>()) }
    val stockLedger = remember { mutableStateOf(emptyList<OperationStockMovementLedgerDto>()) }
    val stockLedgerError = remember { mutableStateOf<String?>(null) }
    val loadError = remember { mutableStateOf<String?>(null) }
    val importMessage = remember { mutableStateOf<String?>(null) }
    val importing = remember { mutableStateOf(false) }
    // A parsed CSV waiting for confirmation: non-null shows the import panel, null hides it.
    val pendingImport = remember { mutableStateOf<InventoryImportPreview?>(null) }
    // A non-null product opens the edit dialog for that product.
    val editingProduct = remember { mutableStateOf<OperationProductDto?>(null) }
    var creating by remember { mutableStateOf(false) }
    var labels by remember { mutableStateOf(false) }
    var query by remember { mutableStateOf("") }

    // Loads at start and again on each workspace refresh signal (a realtime change of the organization).
    LaunchedEffect(WorkspaceRefreshSignal.events.collectAsState().value) {
        // reloadInventory launches into the screen scope rather than this effect's scope, so a
        // load already running carries on when a new signal restarts the effect.
        reloadInventory(scope, api, remoteItems, bootstrapState, reorderSuggestions, stockLedgerError, loadError, remoteProducts, importMessage, stockLedger)
    }
    // Every save and import goes through the same action classes, which reload the list on success.
    val saveProduct: (OperationUpsertProductRequest, (String?) -> Unit) -> Unit = { request, onFinished ->
        scope.launch {
            // onFinished gets null on success or an error message otherwise. The create dialog
            // closes on null, and both dialogs show a non-null value as their error.
            InventorySaveProductAction(
                api, request, onFinished, editingProduct, scope, remoteItems, bootstrapState, reorderSuggestions,
                stockLedgerError, loadError, remoteProducts, importMessage, stockLedger,
            ).execute()
        }
    }
    // A blank query shows everything; otherwise the trimmed query must occur in orderSearchText,
    // ignoring case. Example: " tea " matches an item whose search text holds "Green Tea".
    val visible = remoteItems.value.filter { query.isBlank() || it.orderSearchText().contains(query.trim(), ignoreCase = true) }

    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // Import only builds a preview; nothing is sent until the panel's Import button is
        // pressed, and a cancelled pick (null) leaves any earlier preview in place. Export writes
        // all loaded items, not only the filtered ones, and reports the saved path or a failure in
        // importMessage.
        InventoryTop(
            searchQuery = query,
            onSearchChange = { query = it },
            canManage = canManageInventory,
            onImportClick = {
                pickCsvTextFile()?.let { file -> pendingImport.value = InventoryImportPreview(file.name, parseInventoryCsv(file.content)) }
            },
            onExportClick = {
                val path = exportInventoryCsv("optio-inventory.csv", inventoryCsv(remoteItems.value))
                importMessage.value = path?.let { inventoryText("Файл сохранён: {path}", "Файл сақталды: {path}", "File saved: {path}", "Dosya kaydedildi: {path}", "path" to it) }
                    ?: inventoryText("Не удалось сохранить файл", "Файлды сақтау мүмкін болмады", "Could not save the file", "Dosya kaydedilemedi")
            },
            onLabelsClick = { labels = true },
            onAddClick = { creating = true },
        )
        // Lists both the load error and the import or export message, load error first; a null
        // message is skipped.
        listOfNotNull(loadError.value, importMessage.value).forEach { Text(it, color = colors.textSecondary, fontSize = 13.sp) }
        pendingImport.value?.let { preview ->
            Surface(shape = RoundedCornerShape(10.dp), color = colors.cardStrong, modifier = Modifier.fillMaxWidth()) {
                Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // The count covers result.rows only; parse errors are listed beneath it.
                    Text(
                        inventoryText("{file}: {count} товаров к импорту", "{file}: импортқа {count} тауар", "{file}: {count} products to import", "{file}: içe aktarılacak {count} ürün", "file" to preview.fileName, "count" to preview.result.rows.size.toString()),
                        color = colors.textPrimary, fontWeight = FontWeight.Bold,
                    )
                    // Only the first ten parse errors are shown.
                    preview.result.errors.take(10).forEach { Text(it, color = colors.danger, fontSize = 12.sp) }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // importing is set before the coroutine starts, so the button disables at
                        // once. A preview with errors can still be imported for its parsed rows,
                        // but one with no rows can't.
                        Button(
                            enabled = !importing.value && preview.result.rows.isNotEmpty(),
                            onClick = {
                                importing.value = true
                                scope.launch {
                                    InventoryImportAction(
                                        preview, api, importing, pendingImport, scope, remoteItems, bootstrapState, reorderSuggestions,
                                        stockLedgerError, loadError, remoteProducts, importMessage, stockLedger,
                                    ).execute()
                                }
                            },
                        ) { Text(inventoryText("Импортировать", "Импорттау", "Import", "İçe aktar")) }
                        // Cancel only drops the preview, and it is locked while an import runs.
                        OutlinedButton(enabled = !importing.value, onClick = { pendingImport.value = null }) {
                            Text(inventoryText("Отмена", "Болдырмау", "Cancel", "İptal"))
                        }
                    }
                }
            }
        }
        // This text also shows when a search matches nothing, not only when the catalogue is
        // empty.
        if (visible.isEmpty()) {
            Text(inventoryText("Товаров пока нет", "Тауарлар әлі жоқ", "No products yet", "Henüz ürün yok"), color = colors.textSecondary)
        }
        // weight(1f) gives the list whatever height is left under the header, messages and
        // preview.
        LazyColumn(Modifier.fillMaxWidth().weight(1f)) {
            // Rows are keyed by product id. The edit callback looks up the full record by id in
            // remoteProducts; if none matches, editingProduct stays null and no dialog opens.
            items(visible, key = { it.id }) { item ->
                InventoryRow(
                    item = item,
                    onEdit = if (canManageInventory) { edited -> editingProduct.value = remoteProducts.value.firstOrNull { it.id == edited.id } } else null,
                )
                HorizontalDivider(color = colors.border)
            }
        }
    }

    // Price labels are the price list of the chosen products, exported as a PDF.
    if (labels) {
        // Closing the dialog simply clears labels.
        CatalogPriceListDialog(api, bootstrapState.value, inventoryText("Ценники", "Баға белгілері", "Price labels", "Fiyat etiketleri"), false) { labels = false }
    }

    if (creating) {
        // These states are remembered inside the if, so closing the dialog discards them and the
        // next create starts with empty fields.
        val saving = remember { mutableStateOf(false) }
        val error = remember { mutableStateOf<String?>(null) }
        // Eleven text states are made in a fixed order, so the remember calls line up the same way
        // on each pass. Indices 0 to 4 are destructured directly, 5 to 9 after drop(5), and index
        // 10 is the sale price.
        val fields = List(11) { remember { mutableStateOf("") } }
        val (name, sku, barcode, brand, category) = fields
        val (size, color, pack, unit, purchasePrice) = fields.drop(5)
        val salePrice = fields[10]
        AdaptiveFormContainer(onDismissRequest = { creating = false }, busy = saving.value) {
            Surface(shape = RoundedCornerShape(14.dp), color = colors.card, modifier = Modifier.size(560.dp, 760.dp)) {
                Column {
                    // The preview name and SKU are rebuilt from the current field values on every
                    // recomposition. The create callback clears saving, closes the dialog on a
                    // null message and otherwise passes the message to onError.
                    InventoryProductDialogContent(
                        onDismiss = { creating = false }, colors = colors, saving = saving, name = name, error = error, sku = sku,
                        barcode = barcode, brand = brand, category = category, size = size, color = color, pack = pack, unit = unit,
                        purchasePrice = purchasePrice, salePrice = salePrice,
                        previewName = buildInventoryVariantName(name.value, brand.value, category.value, size.value, color.value, pack.value),
                        previewSku = buildInventoryVariantSku(sku.value, name.value, size.value, color.value, pack.value),
                        onCreate = { request, onError ->
                            saveProduct(request) { message -> saving.value = false; if (message == null) creating = false else onError(message) }
                        },
                    )
                }
            }
        }
    }

    editingProduct.value?.let { product ->
        val states = remember(product.id) {
            // Nine states in the order the indices below read them, remembered per product id, so
            // opening another product starts from its own values. Prices are held as text, and
            // size and colour are not part of this form.
            listOf(product.name, product.sku, product.barcode, product.brand, product.category, product.packageName, product.unit,
                product.purchasePriceTenge.toString(), product.salePriceTenge.toString()).map { mutableStateOf(it) }
        }
        val confirmation = remember(product.id) { mutableStateOf(false) }
        val error = remember(product.id) { mutableStateOf<String?>(null) }
        val saving = remember(product.id) { mutableStateOf(false) }
        AdaptiveFormContainer(onDismissRequest = { editingProduct.value = null }, busy = saving.value) {
            Surface(shape = RoundedCornerShape(14.dp), color = colors.card, modifier = Modifier.size(560.dp, 720.dp)) {
                Column {
                    // Unlike create, a null message does not close the dialog in this callback;
                    // only a non-null message is passed to onError.
                    EditInventoryProductDialogContent(
                        product = product, nameState = states[0], skuState = states[1], barcodeState = states[2], brandState = states[3],
                        categoryState = states[4], packageNameState = states[5], unitState = states[6], purchasePriceState = states[7],
                        salePriceState = states[8], statusConfirmationState = confirmation, errorState = error, savingState = saving,
                        colors = colors,
                        onSave = { request, onError -> saveProduct(request) { message -> saving.value = false; message?.let(onError) } },
                        onDismiss = { editingProduct.value = null },
                    )
                }
            }
        }
    }
}

/**
 * Loads products and stock balances (both past the bootstrap cache) and joins them into the rows
 * the list shows; a failure of either is written to loadError. Suggestions and the ledger are kept
 * as they are.
 */
internal fun reloadInventory(
    scope: CoroutineScope,
    api: OptioOperationsApi,
    remoteItems: MutableState<List<InventoryItem>>,
    bootstrapState: State<OperationsBootstrapCacheState>,
    reorderSuggestions: MutableState<List<OperationReorderSuggestionDto>>,
    stockLedgerError: MutableState<String?>,
    loadError: MutableState<String?>,
    remoteProducts: MutableState<List<OperationProductDto>>,
    importMessage: MutableState<String?>,
    stockLedger: MutableState<List<OperationStockMovementLedgerDto>>,
) {
    // Returns at once; the load runs in the given scope and callers don't wait for it.
    scope.launch {
        val products = api.listProducts(forceRefresh = true)
        // Products and balances are fetched one after the other, not in parallel.
        val balances = api.listStockBalances(forceRefresh = true)
        // A products failure is reported in preference to a balances failure. An exception without
        // a message gets the localized fallback, and two successes clear the error.
        loadError.value = (products.exceptionOrNull() ?: balances.exceptionOrNull())?.let {
            it.message ?: inventoryText("Не удалось загрузить ТМЦ", "ТМҚ жүктеу мүмкін болмады", "Could not load inventory", "Stok yüklenemedi")
        }
        // A failed product load keeps the previous list.
        remoteProducts.value = products.getOrElse { remoteProducts.value }
        // A failed balance load counts as an empty list, so every row then shows zero stock and
        // zero reserve.
        remoteItems.value = remoteProducts.value.map { it.toInventoryItem(balances.getOrElse { emptyList() }) }
    }
}

/** One list row: the product with the sum of its balances over all warehouses. */
internal fun OperationProductDto.toInventoryItem(balances: List<OperationStockBalanceDto>): InventoryItem {
    // Example: balances of 5.0 and 3.0 for this id in two warehouses give totalStock 8.0.
    // In-transit, weight and volume are fixed at 0.0, and the sale price fills wholesalePrice.
    val own = balances.filter { it.productId == id }
    return InventoryItem(
        id = id, sku = sku, barcode = barcode, name = name, brand = brand, category = category,
        totalStock = own.sumOf { it.quantity }, reservedQty = own.sumOf { it.reservedQuantity }, inTransitQty = 0.0,
        unit = unit, weightBrutto = 0.0, volumeM3 = 0.0, purchasePrice = purchasePriceTenge.toDouble(),
        wholesalePrice = salePriceTenge.toDouble(), isActive = isActive,
    )
}

/** The list as CSV in the column names parseInventoryCsv reads back. */
internal fun inventoryCsv(items: List<InventoryItem>): String = buildString {
    // Semicolon-separated, header first, then one line per item in list order.
    appendLine("name;sku;barcode;brand;category;unit;purchasePrice;salePrice;stock")
    items.forEach { item ->
        appendLine(
            listOf(item.name, item.sku, item.barcode, item.brand, item.category, item.unit, item.purchasePrice.toLong().toString(),
                item.wholesalePrice.toLong().toString(), item.totalStock.orderQuantityText())
                .joinToString(";") { value -> if (value.contains(';') || value.contains('"')) "\"" + value.replace("\"", "\"\"") + "\"" else value },
        )
    }
}

/**
 * A primary button is filled with the accent colour and any other is outlined; both hold the same
 * 16dp icon and a one-line label.
 */
@Composable
internal fun InventoryActionButton(text: String, primary: Boolean, icon: ImageVector, onClick: () -> Unit) {
    val colors = optioColors()
    val content: @Composable () -> Unit = {
        Icon(icon, contentDescription = null, modifier = Modifier.size(16.dp))
        Text(text, modifier = Modifier.padding(start = 6.dp), fontSize = 13.sp, maxLines = 1)
    }
    if (primary) {
        Button(onClick = onClick, colors = ButtonDefaults.buttonColors(containerColor = colors.accent)) { content() }
    } else {
        OutlinedButton(onClick = onClick) { content() }
    }
}

@Composable
internal fun InventoryStockBadge(status: InventoryStockStatus) {
    val colors = optioColors()
    // Each of the four stock statuses maps to a label and a colour; archived uses the muted
    // colour.
    val (label, color) = when (status) {
        InventoryStockStatus.READY_TO_SELL -> inventoryText("В наличии", "Бар", "In stock", "Stokta") to colors.success
        InventoryStockStatus.LOW_STOCK -> inventoryText("Мало", "Аз", "Low", "Az") to colors.warning
        InventoryStockStatus.OUT_OF_STOCK -> inventoryText("Нет", "Жоқ", "Out", "Yok") to colors.danger
        InventoryStockStatus.INACTIVE -> inventoryText("Архив", "Мұрағат", "Archived", "Arşiv") to colors.textMuted
    }
    Surface(shape = RoundedCornerShape(6.dp), color = colors.cardStrong) {
        Text(label, color = color, fontSize = 11.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp))
    }
}

@Composable
internal fun InventoryProductPreviewCard(colors: OptioThemeColors, name: String, sku: String) {
    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Text(name, color = colors.textPrimary, fontWeight = FontWeight.Bold)
        Text(sku, color = colors.textMuted, fontSize = 12.sp)
    }
}

@Composable
internal fun SubmitButtonLabel(saving: MutableState<Boolean>) {
    // The label reads "saving" while the flag is set and "create" otherwise.
    Text(if (saving.value) inventoryText("Сохраняем...", "Сақталуда...", "Saving...", "Kaydediliyor...") else inventoryText("Создать", "Құру", "Create", "Oluştur"))
}

/** Builds the create request from the form; a too short name or a price too large to read is refused with its message. */
internal fun submitInventoryProduct(
    onCreate: (OperationUpsertProductRequest, (String) -> Unit) -> Unit,
    saving: MutableState<Boolean>,
    name: MutableState<String>,
    sku: MutableState<String>,
    barcode: MutableState<String>,
    brand: MutableState<String>,
    category: MutableState<String>,
    size: MutableState<String>,
    color: MutableState<String>,
    pack: MutableState<String>,
    unit: MutableState<String>,
    purchasePrice: MutableState<String>,
    salePrice: MutableState<String>,
    error: MutableState<String?>,
) {
    // A blank price counts as 0; text that isn't a whole number, or that exceeds the Long range,
    // gives null. Example: "" gives 0 and "12a" gives null.
    val purchase = purchasePrice.value.ifBlank { "0" }.toLongOrNull()
    val sale = salePrice.value.ifBlank { "0" }.toLongOrNull()
    // The name check comes first, so "A " trims to one character and is refused before the prices
    // are checked.
    error.value = when {
        name.value.trim().length < 2 -> inventoryText("Наименование слишком короткое.", "Атау тым қысқа.", "The name is too short.", "Ad çok kısa.")
        purchase == null || sale == null -> inventoryText("Проверьте цены.", "Бағаларды тексеріңіз.", "Check the prices.", "Fiyatları kontrol edin.")
        else -> null
    }
    // A refused form never sets saving, so the button stays usable.
    if (error.value != null) return
    saving.value = true
    onCreate(
        buildInventoryProductRequest(
            name = name.value, sku = sku.value, barcode = barcode.value, brand = brand.value, category = category.value,
            size = size.value, color = color.value, pack = pack.value, unit = unit.value,
            purchasePriceTenge = purchase!!, salePriceTenge = sale!!,
        ),
    ) { message ->
        saving.value = false
        // The callback clears saving and shows the message; InventoryScreen calls it only with an
        // error.
        error.value = message
    }
}

/** Checks the edited fields and hands the request on; the caller copies in the other fields. */
internal fun submitEditedInventoryProduct(
    name: String,
    sku: String,
    barcode: String,
    requestActive: Boolean,
    purchasePrice: Int,
    salePrice: Int,
    nameTooShortMessage: String,
    negativePriceMessage: String,
    errorState: MutableState<String?>,
    savingState: MutableState<Boolean>,
    onSave: (OperationUpsertProductRequest) -> Unit,
) {
    // Prices arrive already as Int, so only negatives are refused here, and only after the name
    // check.
    errorState.value = when {
        name.trim().length < 2 -> nameTooShortMessage
        purchasePrice < 0 || salePrice < 0 -> negativePriceMessage
        else -> null
    }
    if (errorState.value != null) return
    savingState.value = true
    // Name, sku and barcode are sent trimmed.
    onSave(OperationUpsertProductRequest(name = name.trim(), sku = sku.trim(), barcode = barcode.trim(), isActive = requestActive))
}

/**
 * The confirm step repeats the same direction: an active product asks to confirm archiving, an
 * inactive one to confirm restoring. Without the confirm step, the label offers archive or
 * restore.
 */
internal fun editInventoryStatusButtonLabel(active: Boolean, confirm: Boolean): String = when {
    confirm && active -> inventoryText("Подтвердить архивацию", "Мұрағаттауды растау", "Confirm archiving", "Arşivlemeyi onayla")
    confirm -> inventoryText("Подтвердить возврат", "Қайтаруды растау", "Confirm restoring", "Geri yüklemeyi onayla")
    active -> inventoryText("В архив", "Мұрағатқа", "Archive", "Arşivle")
    else -> inventoryText("Вернуть из архива", "Мұрағаттан қайтару", "Restore", "Geri yükle")
}

/** Archiving an active product is the dangerous direction. */
internal fun editInventoryShowsDangerStatus(active: Boolean): Boolean = active

/**
 * Stateless: every value comes in as a parameter and every change goes out through a callback. The
 * chip rows are filter, sort, warehouse, category and manufacturer; the enum chips are labelled by
 * their constant names.
 */
@Composable
internal fun MobileInventoryControls(
    query: String,
    onQueryChange: (String) -> Unit,
    selectedFilter: MobileInventoryFilter,
    onFilterChange: (MobileInventoryFilter) -> Unit,
    selectedSort: MobileInventorySort,
    onSortChange: (MobileInventorySort) -> Unit,
    selectedWarehouse: String,
    warehouseOptions: List<String>,
    onWarehouseChange: (String) -> Unit,
    selectedCategory: String,
    categoryOptions: List<String>,
    onCategoryChange: (String) -> Unit,
    selectedManufacturer: String,
    manufacturerOptions: List<String>,
    onManufacturerChange: (String) -> Unit,
    totalVisible: Int,
    total: Int,
    lowStockCount: Int,
    outOfStockCount: Int,
    criticalCount: Int,
) {
    val colors = optioColors()
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        GradientOutlinedTextField(value = query, onValueChange = onQueryChange, placeholder = inventoryText("Поиск ТМЦ", "ТМҚ іздеу", "Search inventory", "Stok ara"), modifier = Modifier.fillMaxWidth())
        MobileInventoryChips(MobileInventoryFilter.entries, selectedFilter, { it.name }, onFilterChange)
        MobileInventoryChips(MobileInventorySort.entries, selectedSort, { it.name }, onSortChange)
        MobileInventoryChips(warehouseOptions, selectedWarehouse, { it }, onWarehouseChange)
        MobileInventoryChips(categoryOptions, selectedCategory, { it }, onCategoryChange)
        MobileInventoryChips(manufacturerOptions, selectedManufacturer, { it }, onManufacturerChange)
        // Example: 12 visible out of 40, with 3 low, 2 out and 1 critical, reads "12 / 40 · ↓3 ·
        // 0:2 · !1".
        Text("$totalVisible / $total · ↓$lowStockCount · 0:$outOfStockCount · !$criticalCount", color = colors.textSecondary, fontSize = 12.sp)
    }
}

@Composable
private fun <T> MobileInventoryChips(options: List<T>, selected: T, label: (T) -> String, onSelect: (T) -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
        // A chip counts as selected when its option equals the selected value, so duplicate
        // options would both show as selected.
        options.forEach { option -> FilterChip(selected = option == selected, onClick = { onSelect(option) }, label = { Text(label(option)) }) }
    }
}
