/*
 * Order helpers format quantities, build search text, match exact codes and explain why an item is
 * blocked, where null means allowed.
 */
package kz.torvelia.core.main_utils.orders

import kz.torvelia.core.i18n.OptioStringKey
import kz.torvelia.core.i18n.OptioStrings
import kz.torvelia.core.main_utils.inventory.models.data.InventoryItem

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
