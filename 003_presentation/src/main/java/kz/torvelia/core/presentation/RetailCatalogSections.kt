/*
 * Products and stock of the retail workspace. "products": the catalogue with the product dialog
 * (create, edit, archive). "stocks" and "warehouse": the stock of the active warehouse with its
 * filters and the quick replenishment, a goods-in document that tops the low products up.
 */
package kz.torvelia.core.presentation

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import kz.torvelia.core.i18n.OptioStrings
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.main_utils.AdaptiveFormContainer
import kz.torvelia.core.operations.OfflineSyncQueue
import kz.torvelia.core.operations.OperationCreateMovementDocumentRequest
import kz.torvelia.core.operations.OperationUpsertProductRequest

/**
 * Lists the whole catalogue, filtered by one search box. Rows open the edit dialog and the button
 * opens an empty one, both only when ctx.access.canManageInventory is true, so other users can
 * only read.
 */
@Composable
internal fun RetailProductsSection(ctx: RetailSectionContext) {
    val state = ctx.state
    val search = remember { mutableStateOf("") }
    val editing = remember { mutableStateOf<RetailProduct?>(null) }
    val creating = remember { mutableStateOf(false) }
    // A blank box keeps every product. Otherwise the trimmed text is matched case-insensitively
    // inside the name, SKU or barcode, so " 460 " finds barcode "4601234". The list is recomputed
    // on each recomposition from state.products.
    val products = state.products.filter { search.value.isBlank() || listOf(it.name, it.sku, it.barcode).any { text -> text.contains(search.value.trim(), ignoreCase = true) } }
    LazyColumn(Modifier.fillMaxSize().padding(8.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(
                    value = search.value, onValueChange = { search.value = it }, singleLine = true, modifier = Modifier.weight(1f),
                    label = { Text(localizedUiText("Название, SKU или штрихкод", "Атауы, SKU немесе штрихкод", "Name, SKU or barcode", "Ad, SKU veya barkod")) },
                )
                if (ctx.access.canManageInventory) Button(onClick = { creating.value = true }, colors = retailPrimaryButtonColors()) { Text(retailUiText(RetailUiText.NewProduct)) }
            }
        }
        // The loading row shows only while nothing has loaded; during a reload with products
        // present, the old rows stay.
        if (state.productsLoading.value && state.products.isEmpty()) RetailStocksLoading(OptioStrings.currentLanguage)
        // A product without an id falls back to its SKU as the key, and LazyColumn needs the keys
        // to be unique across the list.
        items(products, key = { it.id ?: it.sku }) { product ->
            Row(
                Modifier.fillMaxWidth().clickable(enabled = ctx.access.canManageInventory) { editing.value = product }.padding(8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                TableCell(product.name, 1.6f, headline = true)
                TableCell(product.sku, 0.8f)
                TableCell(product.barcode, 1f)
                TableCell(product.category, 0.8f)
                // The stock text followed by the unit, in the danger colour when the product is
                // low.
                TableCell("${product.stockText} ${product.unit}", 0.7f, color = if (product.isLowStock) retailDanger() else retailTextSecondary())
                // With no VAT rate the cell is empty; a rate of 12 reads "НДС 12%".
                TableCell(product.vatRatePercent?.let { "НДС $it%" } ?: "", 0.6f)
                TableCell(retailMoneyText(product.priceTenge), 0.7f, headline = true)
            }
        }
    }
    // One dialog serves both modes: with editing null it opens empty for a new product. Closing
    // clears both flags, so the next click starts fresh.
    if (creating.value || editing.value != null) RetailProductDialog(ctx, editing.value) {
        creating.value = false
        editing.value = null
    }
}

@Composable
private fun RetailProductDialog(ctx: RetailSectionContext, product: RetailProduct?, onClose: () -> Unit) {
    // Set while a save runs; save returns early while it is set, so a double click sends one
    // request.
    val busy = remember { mutableStateOf(false) }
    // Each field gets its own state built from the product once, inside remember, so edits survive
    // recomposition.
    fun text(value: String) = mutableStateOf(value)
    val name = remember { text(product?.name.orEmpty()) }
    val sku = remember { text(product?.sku.orEmpty()) }
    val barcode = remember { text(product?.barcode.orEmpty()) }
    val brand = remember { text(product?.brand.orEmpty()) }
    val category = remember { text(product?.category.orEmpty()) }
    // A new product starts with the unit "шт" and a quantity scale of 0.
    val unit = remember { text(product?.unit ?: "шт") }
    val packageName = remember { text(product?.packageName.orEmpty()) }
    val scale = remember { mutableStateOf(product?.quantityScale ?: 0) }
    val zone = remember { text(product?.storageZone.orEmpty()) }
    val cell = remember { text(product?.storageCell.orEmpty()) }
    // A zero or missing limit shows as an empty field rather than "0".
    val minStock = remember { text(product?.minStock?.takeIf { it > 0 }?.toString().orEmpty()) }
    val maxStock = remember { text(product?.maxStock?.takeIf { it > 0 }?.toString().orEmpty()) }
    val purchase = remember { text(product?.purchaseTenge?.toString().orEmpty()) }
    val price = remember { text(product?.priceTenge?.toString().orEmpty()) }
    val taxCategory = remember { text(product?.taxCategory.orEmpty()) }
    val vatRate = remember { text(product?.vatRatePercent?.toString().orEmpty()) }
    val vatIncluded = remember { mutableStateOf(product?.vatIncluded ?: false) }
    val serial = remember { mutableStateOf(product?.serialTrackingEnabled ?: false) }
    val confirmArchive = remember { mutableStateOf(false) }
    // Shared by Save and Archive, which differ only in the active flag. The request carries the
    // active warehouse id, or an empty string when none is active. On success the message names
    // the saved product, the list reloads and the dialog closes. On failure the dialog stays open
    // with the message. busy is cleared in both cases.
    fun save(saved: RetailProduct, active: Boolean) {
        if (busy.value) return
        busy.value = true
        ctx.scope.launch {
            ctx.api.saveProduct(saved.toUpsertRequest(product, ctx.state.activeWarehouse.value?.id.orEmpty(), active)).onSuccess {
                ctx.state.message.value = localizedUiText("Товар сохранён: ", "Тауар сақталды: ", "Product saved: ", "Ürün kaydedildi: ") + it.name
                ctx.reloadProducts()
                onClose()
            }.onFailure { ctx.state.message.value = it.toRetailHumanMessage(retailUiText(RetailUiText.FeedbackNeedsAttention)) }
            busy.value = false
        }
    }
    AdaptiveFormContainer(onDismissRequest = onClose, busy = busy.value) {
        RetailDialogSurface(Modifier.heightIn(max = 720.dp)) {
            RetailProductDialogContent(
                product = product,
                language = OptioStrings.currentLanguage,
                nameState = name,
                vatIncludedState = vatIncluded,
                serialTrackingState = serial,
                skuState = sku,
                barcodeState = barcode,
                brandState = brand,
                categoryState = category,
                unitState = unit,
                packageNameState = packageName,
                quantityScaleState = scale,
                storageZoneState = zone,
                storageCellState = cell,
                minStockState = minStock,
                decimalInput = ::retailDecimalInput,
                maxStockState = maxStock,
                purchaseState = purchase,
                priceState = price,
                taxCategoryState = taxCategory,
                vatRateState = vatRate,
                confirmArchiveState = confirmArchive,
                onArchive = { save(it, active = false) },
                onDismiss = onClose,
                onSave = { save(it, active = true) },
            )
        }
    }
}

/** Keeps the digits and the first decimal separator of a typed number. */
internal fun retailDecimalInput(text: String): String {
    // Non-numeric characters are dropped and only the first separator survives, unchanged.
    // Example: "12,3.4a5" keeps "12,3.45", the first separator is the comma at index 2, and the
    // result is "12,345". Text without a separator keeps just its digits, and empty text stays
    // empty.
    val kept = text.filter { it.isDigit() || it == ',' || it == '.' }
    val separator = kept.indexOfFirst { it == ',' || it == '.' }
    return if (separator < 0) kept else kept.substring(0, separator + 1) + kept.substring(separator + 1).filter { it.isDigit() }
}

/** The product as the catalogue stores it; the wholesale price the dialog doesn't show stays as it was. */
internal fun RetailProduct.toUpsertRequest(previous: RetailProduct?, warehouseId: String, active: Boolean): OperationUpsertProductRequest =
    OperationUpsertProductRequest(
        id = id, sku = sku, barcode = barcode.trim(), brand = brand, category = category, packageName = packageName,
        storageZone = storageZone, storageCell = storageCell, name = name.trim(), unit = unit, quantityScale = quantityScale,
        minStock = minStock, maxStock = maxStock, defaultWarehouseId = warehouseId, purchasePriceTenge = purchaseTenge,
        salePriceTenge = priceTenge, taxCategory = taxCategory, vatRatePercent = vatRatePercent, vatIncluded = vatIncluded,
        serialTrackingEnabled = serialTrackingEnabled, isActive = active,
    ).let { request -> previous?.let { request.copy(id = it.id) } ?: request }

/**
 * Shows the stock of the active warehouse with three filters applied together. The same screen
 * serves both menu ids; only the starting state of the low-stock filter differs.
 */
@Composable
internal fun RetailStocksSection(ctx: RetailSectionContext) {
    val state = ctx.state
    val language = OptioStrings.currentLanguage
    val search = remember { mutableStateOf("") }
    // Opened from "warehouse", the list starts with only low products; opened from any other menu
    // id, it starts with all of them.
    val lowOnly = remember { mutableStateOf(ctx.menuId == "warehouse") }
    val panelOpen = remember { mutableStateOf(false) }
    // "Все" has no entry in statusOf, so it applies no status filter; each of the three other
    // labels matches one stock status.
    val status = remember { mutableStateOf("Все") }
    val statusOf = mapOf("В продаже" to RetailStockStatus.READY_TO_SELL, "Низкий остаток" to RetailStockStatus.LOW_STOCK, "Нет остатка" to RetailStockStatus.OUT_OF_STOCK)
    // A product must pass the search, the low-only filter and the status filter. With low-only on
    // and status "Нет остатка", only products that are both low and out of stock remain.
    val visible = state.products.filter { product ->
        (search.value.isBlank() || listOf(product.name, product.sku, product.barcode).any { it.contains(search.value.trim(), ignoreCase = true) }) &&
            (!lowOnly.value || product.isLowStock) && (statusOf[status.value]?.let { it == product.stockStatus } ?: true)
    }
    LazyColumn(Modifier.fillMaxSize().padding(8.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        item { RetailStocksCard(language, search, lowOnly, panelOpen, status) }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(state.activeWarehouse.value?.name.orEmpty(), Modifier.weight(1f), color = retailTextSecondary())
                // Only the visible products, after every filter, are offered for replenishment,
                // and those without an id are left out. The button stays disabled while a
                // replenishment runs or when no warehouse is active.
                if (ctx.access.canManageInventory) Button(
                    onClick = { replenishRetailStock(ctx, visible.mapNotNull { it.id }.toSet()) },
                    enabled = !state.stockReplenishing.value && state.activeWarehouse.value != null,
                    colors = retailPrimaryButtonColors(),
                ) { Text(localizedUiText("Пополнить низкие остатки", "Аз қалдықтарды толықтыру", "Top up low stock", "Düşük stoku tamamla")) }
            }
        }
        if (state.productsLoading.value && state.products.isEmpty()) RetailStocksLoading(language)
        items(visible, key = { it.id ?: it.sku }) { product ->
            Row(Modifier.fillMaxWidth().padding(8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                TableCell(product.name, 1.6f, headline = true)
                TableCell(product.sku, 0.8f)
                TableCell(product.storageAddress, 0.7f)
                TableCell("${product.availableText} ${product.unit}", 0.7f, headline = true)
                TableCell("min ${product.minStock} · max ${product.maxStock}", 0.9f)
                // Low products show their status in the danger colour and all others in the
                // success colour.
                TableCell(retailFilterValueLabel(product.stockStatus.title), 0.8f, color = if (product.isLowStock) retailDanger() else retailSuccess())
            }
        }
    }
}

/**
 * Receives the goods that top the visible low products up, as one goods-in document of the
 * active warehouse; refused while such a document still waits in the offline queue.
 */
internal fun replenishRetailStock(ctx: RetailSectionContext, visibleProductIds: Set<String>) {
    // Three early exits come before any request. No active warehouse, or a replenishment already
    // running, ends silently. An unresolved replenishment for this warehouse in the offline queue
    // ends with a message.
    val state = ctx.state
    val warehouse = state.activeWarehouse.value ?: return
    if (state.stockReplenishing.value) return
    if (hasUnresolvedRetailReplenishment(OfflineSyncQueue.state.value.items, warehouse.id)) {
        state.message.value = localizedUiText("Пополнение уже ждёт отправки", "Толықтыру жіберуді күтуде", "A replenishment already waits to be sent", "Bir ikmal zaten gönderilmeyi bekliyor")
        return
    }
    // Set before the coroutine starts, so a second click that lands first stops at the check
    // above.
    state.stockReplenishing.value = true
    state.message.value = retailUiText(RetailUiText.CheckingWarehouseStock)
    ctx.scope.launch {
        // With no items to top up, the block yields null and no document is created. Otherwise one
        // GOODS_IN document is sent with a fresh idempotency key. getOrThrow makes a failed create
        // leave the block as an exception instead of a document. A document numbered 17 with 3
        // lines reads as its type label, " 17 · ", its status label, ": 3 · " and the amount.
        retailLoad {
            val items = loadRetailReplenishmentItems(ctx.api, visibleProductIds, warehouse.id)
            if (items.isEmpty()) null else ctx.api.createMovementDocument(
                OperationCreateMovementDocumentRequest(
                    type = "GOODS_IN", warehouseId = warehouse.id, warehouseName = warehouse.name, comment = QUICK_REPLENISHMENT_COMMENT,
                    items = items, idempotencyKey = ctx.api.newIdempotencyKey("replenish"),
                ),
            ).getOrThrow()
        }.onSuccess { document ->
            state.message.value = if (document == null) localizedUiText("Низких остатков нет", "Аз қалдықтар жоқ", "No stock is low", "Düşük stok yok")
            else retailMovementTypeLabel(document.type) + " ${document.number} · ${retailMovementStatusLabel(document.status)}: ${document.items.size} · " + retailMoneyText(document.amountTenge)
        }.onFailure { state.message.value = it.toRetailHumanMessage(retailUiText(RetailUiText.FeedbackNeedsAttention)) }
        // Runs after success and failure alike, so the button comes back and the list shows the
        // stock as it now stands.
        state.stockReplenishing.value = false
        ctx.reloadProducts()
    }
}

/**
 * Draws one chip per value, selected when it equals selected exactly. The raw value goes back to
 * onSelected, while the chip shows its translated label.
 */
@Composable
internal fun RetailFilterGroup(title: String, values: List<String>, selected: String, onSelected: (String) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(title, color = retailTextSecondary(), fontSize = 12.sp)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            values.forEach { value -> FilterChip(selected = value == selected, onClick = { onSelected(value) }, label = { Text(retailFilterValueLabel(value)) }) }
        }
    }
}

@Composable
internal fun RetailLoadingState(text: String, modifier: Modifier = Modifier) {
    Row(modifier, horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
        // The spinner is capped at 20 dp high so it fits the height of the text line.
        CircularProgressIndicator(Modifier.heightIn(max = 20.dp))
        Text(text, color = retailTextSecondary())
    }
}
