/*
 * Holds one stock record and derives a sellable quantity and a status from it. availableQty
 * subtracts reserved from total stock and ignores in-transit quantity. stockStatus classifies that
 * value, and isLowStock reads stockStatus, so all three are recomputed on every access.
 */
package kz.torvelia.core.main_utils.inventory.models.data

data class InventoryItem(
    // Базовая идентификация
    val id: String,
    val sku: String,
    val barcode: String,
    val name: String,

    // Категоризация
    val brand: String,
    val category: String,

    // Складская информация
    val totalStock: Double,
    val reservedQty: Double,
    val inTransitQty: Double,
    val unit: String = "шт",
    // Физические параметры
    val weightBrutto: Double,
    val volumeM3: Double,

    // Финансовые данные
    val purchasePrice: Double,
    val wholesalePrice: Double,
    val currency: String = "KZT",

    // Состояние
    val isActive: Boolean = true,

    // Дополнительные поля
    val expiryDate: String? = null
) {
    /**
     * Доступный к продаже остаток
     */
    val availableQty: Double
        get() = totalStock - reservedQty

    /**
     * Статус доступности к продаже
     */
    val stockStatus: InventoryStockStatus get() = when {
        // Inactivity is checked first and overrides any quantity, so an inactive item is never
        // counted as low stock.
        !isActive -> InventoryStockStatus.INACTIVE
        availableQty <= 0 -> InventoryStockStatus.OUT_OF_STOCK
        // For example, total 15 and reserved 8 give 7, which is under 10, so the status is
        // LOW_STOCK.
        availableQty < 10 -> InventoryStockStatus.LOW_STOCK
        else -> InventoryStockStatus.READY_TO_SELL
    }

    /**
     * Требует ли пополнения
     */
    val isLowStock: Boolean get() =
        stockStatus == InventoryStockStatus.LOW_STOCK ||
                stockStatus == InventoryStockStatus.OUT_OF_STOCK
}
