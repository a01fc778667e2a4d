/*
 * Order helpers format quantities, build search text, match exact codes and explain why an item is
 * blocked, where null means allowed.
 */
package kz.torvelia.core.main_utils.orders

import kz.torvelia.core.i18n.OptioStringKey
import kz.torvelia.core.i18n.OptioStrings
import kz.torvelia.core.main_utils.inventory.models.data.InventoryItem
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kz.torvelia.core.main_utils.orders.models.CartItem

internal fun Double.orderQuantityText(): String {
    val whole = toLong()
    // Whole values drop the fraction, so 3.0 gives "3" and 2.5 stays "2.5".
    return if (this == whole.toDouble()) whole.toString() else toString()
}

internal fun InventoryItem.orderSearchText(): String =
    listOf(name, sku, barcode, brand, category, unit).joinToString(" ")

internal fun InventoryItem.orderHasExactCode(code: String): Boolean {
    val normalizedCode = code.trim()
    // Only the input is trimmed. A match on either barcode or sku, ignoring case, counts.
    return barcode.equals(normalizedCode, ignoreCase = true) || sku.equals(normalizedCode, ignoreCase = true)
}

internal fun InventoryItem.orderSaleBlockReason(): String? {
    // Checks run in this order, so an inactive item reports inactivity even when it also lacks
    // price or stock.
    return when {
        !isActive -> "Товар неактивен и недоступен для продажи."
        wholesalePrice <= 0.0 -> "Нет цены для текущего scope. Продажа товара заблокирована."
        availableQty <= 0.0 -> OptioStrings.t(OptioStringKey.OrderQuantityNoStock).replace("{product}", name)
        else -> null
    }
}

internal fun InventoryItem.orderInboundBlockReason(): String? {
    // Inbound is blocked only for inactive items; price and stock aren't checked.
    return if (!isActive) {
        "Товар неактивен и недоступен для складских операций."
    } else {
        null
    }
}

/*
 * Holds the state for building an order: a paged catalog, search and code lookup, a cart whose
 * quantities are limited by the chosen QuantityPolicy, recently used and favorite product ids, and
 * the latest quantity warning text. Every field the UI reads is Compose mutable state and is
 * always replaced with a new list or set, so each change triggers recomposition. Quantity changes
 * go through addToCart or updateQuantity into normalizeQuantity, which clamps the value and sets
 * or clears lastQuantityWarning as a side effect. replaceCatalog resets paging and re-checks the
 * cart against the fresh product data.
 */
class OrderViewModel(
    initialItems: List<InventoryItem> = emptyList(),
    private val quantityPolicy: QuantityPolicy = QuantityPolicy.SALE,
) {
    /**
     * Full catalog; visibleItems is only the prefix of it that has been paged in so far.
     */
    private var allDatabaseItems by mutableStateOf(initialItems)
    var visibleItems by mutableStateOf<List<InventoryItem>>(emptyList())
        private set

    /**
     * Counts pages already appended, so after init with 45 items visibleItems holds 20 and
     * currentPage is 1.
     */
    private var currentPage = 0
    private val pageSize = 20

    var selectedCategory by mutableStateOf("Товар")
    var selectedCartCategory by mutableStateOf("Товар")

    var cartItems by mutableStateOf<List<CartItem>>(emptyList())
        private set
    var recentProductIds by mutableStateOf<List<String>>(emptyList())
        private set
    var favoriteProductIds by mutableStateOf<Set<String>>(emptySet())
        private set
    var lastQuantityWarning by mutableStateOf<String?>(null)
        private set

    val availableProducts: List<InventoryItem>
        get() = allDatabaseItems

    init {
        loadNextPage()
    }

    fun loadNextPage() {
        // With 45 items on the third call, startIndex is 40 and endIndex is min(60, 45) = 45, so 5
        // items are appended; a fourth call starts at 60 and does nothing.
        val startIndex = currentPage * pageSize
        val endIndex = (startIndex + pageSize).coerceAtMost(allDatabaseItems.size)
        if (startIndex < allDatabaseItems.size) {
            val newItems = allDatabaseItems.subList(startIndex, endIndex)
            // The plus operator builds a new list, so the subList view is copied rather than kept.
            visibleItems = visibleItems + newItems
            currentPage++
        }
    }

    fun replaceCatalog(items: List<InventoryItem>) {
        allDatabaseItems = items
        currentPage = 0
        visibleItems = emptyList()
        loadNextPage()

        // An empty new catalog leaves the cart untouched, as does an empty cart.
        if (items.isNotEmpty() && cartItems.isNotEmpty()) {
            val byId = items.associateBy { it.id }
            cartItems = cartItems.mapNotNull { cartItem ->
                val product = byId[cartItem.product.id] ?: cartItem.product
                val normalizedQuantity = normalizeQuantity(product, cartItem.quantity)
                // Under INVENTORY_COUNT a zero count stays in the cart; under other policies lines
                // that normalize to zero are dropped, and the warning left behind is the one from
                // the last cart line checked.
                if (normalizedQuantity > 0.0 || quantityPolicy == QuantityPolicy.INVENTORY_COUNT) {
                    cartItem.copy(product = product, quantity = normalizedQuantity)
                } else {
                    null
                }
            }
        }
    }

    /**
     * Searches the whole catalog, not only the loaded pages, and a non-blank query ignores the
     * selected category. Every token must occur in the item's search text, so "cola 0.5" matches
     * text containing both words in any order.
     */
    fun getFilteredVisibleItems(search: String): List<InventoryItem> {
        val q = search.trim()
        val tokens = q
            .split(Regex("\\s+"))
            .filter { it.isNotBlank() }

        return allDatabaseItems
            .filter { item ->
                val categoryOk = q.isNotBlank() || item.category == selectedCategory
                val searchBlob = item.orderSearchText()
                val searchOk = tokens.isEmpty() || tokens.all { token ->
                    searchBlob.contains(token, ignoreCase = true)
                }
                categoryOk && searchOk
            }
            .sortedWith(
                compareByDescending<InventoryItem> { q.isNotBlank() && it.orderHasExactCode(q) }
                    .thenByDescending { it.availableQty > 0.0 }
                    .thenBy { it.name }
                    .thenBy { it.sku },
            )
    }

    /**
     * Blank input gives null; an exact code match wins, otherwise the first partial barcode or sku
     * match, preferring items in stock.
     */
    fun findByBarcodeOrSku(code: String): InventoryItem? =
        code.trim().takeIf { it.isNotBlank() }?.let { q ->
            allDatabaseItems.firstOrNull { it.orderHasExactCode(q) }
                ?: allDatabaseItems
                    .filter {
                        it.barcode.contains(q, ignoreCase = true) ||
                            it.sku.contains(q, ignoreCase = true)
                    }
                    .sortedWith(
                        compareByDescending<InventoryItem> { it.availableQty > 0.0 }
                            .thenBy { it.name }
                            .thenBy { it.sku },
                    )
                    .firstOrNull()
        }

    val filteredCartItems: List<CartItem>
        get() = cartItems.filter { it.product.category == selectedCartCategory }

    fun addToCart(product: InventoryItem) {
        val blockReason = when (quantityPolicy) {
            QuantityPolicy.SALE -> product.orderSaleBlockReason()
            QuantityPolicy.INBOUND -> product.orderInboundBlockReason()
            // Counting never blocks a product, even one that sale or inbound rules would refuse.
            QuantityPolicy.INVENTORY_COUNT -> null
        }
        if (blockReason != null) {
            lastQuantityWarning = blockReason
            return
        }
        rememberProduct(product.id)
        val existing = cartItems.firstOrNull { it.product.id == product.id }
        if (existing == null) {
            val requested = when (quantityPolicy) {
                QuantityPolicy.SALE, QuantityPolicy.INBOUND -> 1.0
                // A new counting line starts at the recorded total stock, with negative stock
                // raised to 0.
                QuantityPolicy.INVENTORY_COUNT -> product.totalStock.coerceAtLeast(0.0)
            }
            val normalizedQty = normalizeQuantity(product, requested)
            if (normalizedQty > 0.0 || quantityPolicy == QuantityPolicy.INVENTORY_COUNT) {
                cartItems = cartItems + CartItem(product = product, quantity = normalizedQty)
            }
        } else {
            // A repeat add goes through updateQuantity, so the +1 is still clamped to available
            // stock.
            updateQuantity(product.id, existing.quantity + 1)
        }
    }

    fun toggleFavorite(productId: String) {
        favoriteProductIds = if (favoriteProductIds.contains(productId)) {
            favoriteProductIds - productId
        } else {
            favoriteProductIds + productId
        }
    }

    fun quickSetQuantity(productId: String, quantity: Double) {
        updateQuantity(productId, quantity)
        rememberProduct(productId)
    }

    fun getRecentItems(): List<InventoryItem> =
        recentProductIds.mapNotNull { id -> allDatabaseItems.firstOrNull { it.id == id } }

    fun getFavoriteItems(): List<InventoryItem> =
        favoriteProductIds.mapNotNull { id -> allDatabaseItems.firstOrNull { it.id == id } }

    fun updateQuantity(productId: String, newQty: Double) {
        // Prefers the current catalog version and falls back to the cart snapshot for products no
        // longer listed.
        val knownProduct = allDatabaseItems.firstOrNull { it.id == productId }
            ?: cartItems.firstOrNull { it.product.id == productId }?.product
        // Zero or negative removes the line, except when counting, where zero is a valid count.
        if (newQty <= 0.0 && quantityPolicy != QuantityPolicy.INVENTORY_COUNT) {
            cartItems = cartItems.filter { it.product.id != productId }
            lastQuantityWarning = null
        } else {
            // A product found nowhere keeps the raw quantity; an id not in the cart adds nothing,
            // though it is still remembered as recent.
            val normalizedQty = knownProduct?.let { normalizeQuantity(it, newQty) } ?: newQty
            cartItems = cartItems.map {
                if (it.product.id == productId) it.copy(quantity = normalizedQty) else it
            }
            rememberProduct(productId)
        }
    }

    fun clearQuantityWarning() {
        lastQuantityWarning = null
    }

    fun clearCart() {
        cartItems = emptyList()
        lastQuantityWarning = null
    }

    /**
     * Under SALE, a request of 5 with availableQty 3 returns 3 and warns that only 3 are
     * available; a request within stock clears the warning.
     */
    private fun normalizeQuantity(product: InventoryItem, requested: Double): Double {
        if (quantityPolicy == QuantityPolicy.INVENTORY_COUNT) {
            lastQuantityWarning = null
            return requested.coerceAtLeast(0.0)
        }
        if (quantityPolicy == QuantityPolicy.INBOUND) {
            val inboundBlock = product.orderInboundBlockReason()
            if (inboundBlock != null) {
                lastQuantityWarning = inboundBlock
                return 0.0
            }
            lastQuantityWarning = null
            return requested.coerceAtLeast(0.0)
        }
        val blockReason = product.orderSaleBlockReason()
        if (blockReason != null) {
            lastQuantityWarning = blockReason
            return 0.0
        }
        val requestedQty = requested.coerceAtLeast(0.0)
        val availableQty = product.availableQty.coerceAtLeast(0.0)
        // Covers zero and negative available quantity, which were raised to 0 just above.
        if (availableQty <= 0.0) {
            lastQuantityWarning = OptioStrings.t(OptioStringKey.OrderQuantityNoStock)
                .replace("{product}", product.name)
            return 0.0
        }
        return if (requestedQty > availableQty) {
            lastQuantityWarning = OptioStrings.t(OptioStringKey.OrderQuantityOnlyAvailable)
                .replace("{qty}", availableQty.orderQuantityText())
                .replace("{unit}", product.unit)
                .replace("{product}", product.name)
            availableQty
        } else {
            lastQuantityWarning = null
            requestedQty
        }
    }

    private fun rememberProduct(productId: String) {
        val id = productId.trim()
        if (id.isBlank()) return
        // Most recent first, no duplicates, at most 8: remembering b in [a, b, c] gives [b, a, c].
        recentProductIds = (listOf(id) + recentProductIds.filterNot { it == id }).take(8)
    }

    /**
     * Sums each line's totalPrice as CartItem computes it.
     */
    val totalSum: Double get() =
        cartItems.sumOf { it.totalPrice }
}
