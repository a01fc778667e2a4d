/*
 * Holds one product's inventory and pricing snapshot and derives availability, display text,
 * storage address and stock status from it. Quantities are kept as Long fields and converted by
 * shared retail quantity helpers only when read. Every derived property is recomputed on each
 * access, so nothing is cached.
 */
package kz.torvelia.core.presentation

data class RetailProduct(
    val sku: String,
    val name: String,
    val category: String,
    val stockMilli: Long,
    val reservedMilli: Long,
    val priceTenge: Long,
    val purchaseTenge: Long,
    val id: String? = null,
    val warehouseId: String? = null,
    val warehouseName: String = "",
    val branchId: String = "",
    val branchName: String = "",
    val barcode: String = "",
    val unit: String = "шт",
    val quantityScale: Int = 0,
    val brand: String = "",
    val packageName: String = "",
    val storageZone: String = "",
    val storageCell: String = "",
    val minStock: Double = 0.0,
    val maxStock: Double = 0.0,
    val taxCategory: String = "",
    val vatRatePercent: Double? = null,
    val vatIncluded: Boolean = false,
    val serialTrackingEnabled: Boolean = false,
    val wholesalePriceTenge: Long = 0,
) {
    init {
        canonicalRetailQuantityScale(quantityScale)
        // Since neither input can be negative, availableMilli only needs a lower clamp, but
        // reserved may still exceed stock.
        require(stockMilli >= 0 && reservedMilli >= 0) { "Product quantities must not be negative" }
    }

    val stock: Double get() = stockMilli.toRetailQuantityDouble()
    val reserved: Double get() = reservedMilli.toRetailQuantityDouble()
    /**
     * Clamped at zero, so with 5 stocked and 7 reserved the available amount is 0 rather than -2.
     */
    val availableMilli: Long get() = (stockMilli - reservedMilli).coerceAtLeast(0)
    val available: Double get() = availableMilli.toRetailQuantityDouble()
    val stockText: String get() = stockMilli.toRetailQuantityText()
    val reservedText: String get() = reservedMilli.toRetailQuantityText()
    val availableText: String get() = availableMilli.toRetailQuantityText()
    /**
     * Blank parts are dropped, so zone "A" with a blank cell gives "A", and both blank give an
     * empty string.
     */
    val storageAddress: String
        get() = listOf(storageZone, storageCell)
            .filter(String::isNotBlank)
            .joinToString(" / ")

    val stockStatus: RetailStockStatus
        get() = when {
            available <= 0.0 -> RetailStockStatus.OUT_OF_STOCK
            minStock > 0.0 && available <= minStock -> RetailStockStatus.LOW_STOCK
            minStock <= 0.0 && available <= 8.0 -> RetailStockStatus.LOW_STOCK
            else -> RetailStockStatus.READY_TO_SELL
        }

    /**
     * True for both low and out-of-stock products.
     */
    val isLowStock: Boolean get() = stockStatus != RetailStockStatus.READY_TO_SELL
    /**
     * Negative when the purchase price exceeds the sale price.
     */
    val marginTenge: Long get() = priceTenge - purchaseTenge
}
