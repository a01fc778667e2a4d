/*
 * Renders a supplier B2B panel that pages through one warehouse's catalog from OptioOperationsApi.
 * It then either edits each product's catalog flag and minimum quantity, or passes a chosen
 * product and customer to B2bPricePanel for individual prices. All state is remembered Compose
 * state. load() is the only path that reads warehouse, search and cursor and writes catalog,
 * selectedProduct, busy and saved. Paging keeps a stack of earlier cursors in history: Next
 * pushes, Back pops, and Refresh or a warehouse change clears it. Load and save failures both end
 * up in the single saved message line.
 */
package kz.torvelia.core.presentation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import kz.torvelia.core.operations.B2bSupplierCatalog
import kz.torvelia.core.operations.B2bSupplierChoice
import kz.torvelia.core.operations.B2bSupplierProduct
import kz.torvelia.core.operations.B2bSupplierProductPatch
import kz.torvelia.core.operations.B2bSupplierSetup
import kz.torvelia.core.operations.OptioOperationsApi

// B2B products panel: warehouse, customer and search pickers, either the
// per-product catalog settings or individual prices, and cursor paging.
@Composable
internal fun B2bProductsPanel(
    api: OptioOperationsApi,
    setup: B2bSupplierSetup,
    prices: Boolean,
) {
    val scope = rememberCoroutineScope()
    // Starts at the first warehouse id, or empty when setup has no warehouses; an empty id makes
    // load() return at once, so nothing is fetched until a warehouse is picked.
    val warehouse = remember { mutableStateOf(setup.warehouses.firstOrNull()?.id.orEmpty()) }
    val customer = remember { mutableStateOf("") }
    val search = remember { mutableStateOf("") }
    val catalog = remember { mutableStateOf<B2bSupplierCatalog?>(null) }
    val selectedProduct = remember { mutableStateOf<B2bSupplierProduct?>(null) }
    val cursor = remember { mutableStateOf<String?>(null) }
    // Cursors of pages left behind by Next, oldest first; the first page is pushed as an empty
    // string because the list holds non-null strings, and Back maps blank back to null.
    val history = remember { mutableStateListOf<String>() }
    val busy = remember { mutableStateOf(false) }
    // Holds the last load or save error text; each new load or save clears it first, and a blank
    // value hides the message line.
    val saved = remember { mutableStateOf("") }

    // Loads the catalog page at the current cursor.
    fun load() {
        val target = warehouse.value
        // Guard for the no-warehouse case; busy stays false and the list shows the empty-state
        // text.
        if (target.isBlank()) return
        scope.launch {
            busy.value = true
            saved.value = ""
            // Failures are caught so the coroutine always reaches the busy reset below and the
            // buttons come back enabled.
            val result = runCatching {
                api.b2bSupplierCatalog(target, search.value.trim(), cursor.value)
            }
            result.onSuccess {
                catalog.value = it
                // Keeps the selection only if the same id is on the new page, re-pointing it at
                // the fresh object; otherwise it becomes null, for example after Next to a page
                // without that product, which also hides the price panel.
                selectedProduct.value = it.items.firstOrNull { item -> item.id == selectedProduct.value?.id }
            }.onFailure { saved.value = it.message ?: "Не удалось загрузить каталог." }
            busy.value = false
        }
    }

    // Runs on first composition and on every warehouse change, restarting from the first page;
    // typing in search alone does not reload, it applies on Refresh or paging.
    LaunchedEffect(warehouse.value) {
        history.clear()
        cursor.value = null
        load()
    }

    Text(
        if (prices) "Индивидуальные цены" else "Товары в B2B-каталоге",
        style = MaterialTheme.typography.titleMedium,
    )
    Row(
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        B2bChoice("Склад", setup.warehouses, warehouse.value, "Выберите склад") { warehouse.value = it }
        if (prices) {
            B2bChoice("Контрагент", setup.customers, customer.value, "Выберите контрагента") { customer.value = it }
        }
        OutlinedTextField(
            value = search.value,
            onValueChange = { search.value = it },
            label = { Text("Поиск товара") },
            singleLine = true,
            modifier = Modifier.widthIn(max = 245.dp),
        )
        // Drops paging history and reloads the first page with the current search text.
        TextButton(
            onClick = {
                history.clear()
                cursor.value = null
                load()
            },
            enabled = !busy.value,
        ) {
            Icon(Icons.Outlined.Refresh, null)
            Spacer(Modifier.width(4.dp))
            Text("Обновить")
        }
    }
    if (saved.value.isNotBlank()) Text(saved.value)

    if (prices) {
        // In price mode the current page's items feed the product picker instead of being listed
        // row by row.
        val products = catalog.value?.items.orEmpty()
        B2bChoice(
            "Товар",
            products.map { B2bSupplierChoice(it.id, it.name) },
            selectedProduct.value?.id.orEmpty(),
            "Выберите товар",
        ) { id ->
            selectedProduct.value = catalog.value?.items?.firstOrNull { it.id == id }
        }
        // The price panel appears only when both a product and a customer are chosen; keying on
        // both gives B2bPricePanel fresh remembered state whenever either changes.
        selectedProduct.value?.takeIf { customer.value.isNotBlank() }?.let { product ->
            key(product.id, customer.value) {
                B2bPricePanel(api, customer.value, product)
            }
        }
    } else {
        val rows = catalog.value?.items.orEmpty()
        if (rows.isEmpty()) {
            Text(if (busy.value) "Загружаем…" else "Товары не найдены.")
        } else {
            rows.forEach { product ->
                key(product.id, warehouse.value) {
                    // Keyed on the server value: a reload that returns a different flag resets the
                    // local edit, while the same value keeps an unsaved change.
                    val enabled = remember(product.enabled) { mutableStateOf(product.enabled) }
                    val minimum = remember(product.minimumBaseQuantity) {
                        mutableStateOf(product.minimumBaseQuantity)
                    }
                    val saving = remember { mutableStateOf(false) }
                    Row(
                        Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        Column(Modifier.weight(1f)) {
                            Text(
                                product.name,
                                style = MaterialTheme.typography.titleSmall,
                            )
                            Text(
                                listOf(product.sku, product.category)
                                    .filter(String::isNotBlank)
                                    .joinToString(" · "),
                            )
                        }
                        Checkbox(
                            checked = enabled.value,
                            onCheckedChange = { enabled.value = it },
                            enabled = !saving.value,
                        )
                        Text("В каталоге")
                        OutlinedTextField(
                            value = minimum.value,
                            onValueChange = { value ->
                                minimum.value = value.filter { it.isDigit() || it == '.' }
                            },
                            label = { Text("Минимум, ${product.unit}") },
                            singleLine = true,
                            modifier = Modifier.widthIn(max = 155.dp),
                        )
                        OutlinedButton(
                            onClick = {
                                scope.launch {
                                    saving.value = true
                                    saved.value = ""
                                    runCatching {
                                        // On success the catalog is not reloaded; the row keeps
                                        // the values just sent.
                                        api.b2bSetSupplierProduct(
                                            B2bSupplierProductPatch(
                                                itemId = product.id,
                                                warehouseId = warehouse.value,
                                                enabled = enabled.value,
                                                minimumBaseQuantity = minimum.value.ifBlank {
                                                    product.minimumBaseQuantity
                                                },
                                            ),
                                        )
                                    }.onFailure {
                                        saved.value = it.message ?: "Не удалось сохранить товар."
                                    }
                                    // Reset runs after success or failure, re-enabling this row's
                                    // checkbox and Save button.
                                    saving.value = false
                                }
                            },
                            enabled = !saving.value && minimum.value.isNotBlank(),
                        ) {
                            Text("Сохранить")
                        }
                    }
                }
            }
        }
    }

    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        if (history.isNotEmpty()) {
            TextButton(
                onClick = {
                    cursor.value = history.removeAt(history.size - 1).ifBlank { null }
                    load()
                },
                enabled = !busy.value,
            ) { Text("Назад") }
        }
        // Next appears only when the server returned a nextCursor. It pushes the current cursor,
        // stored as "" for null, before moving on. Both paging buttons are disabled while busy, so
        // a double click cannot push twice.
        catalog.value?.nextCursor?.let { next ->
            TextButton(
                onClick = {
                    history += cursor.value.orEmpty()
                    cursor.value = next
                    load()
                },
                enabled = !busy.value,
            ) { Text("Далее") }
        }
    }
}
