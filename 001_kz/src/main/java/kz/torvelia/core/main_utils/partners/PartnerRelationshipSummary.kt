/*
 * Holds per-partner counts of related products, brands, categories, warehouses and price types,
 * plus a stock value in tenge, all zero by default.
 */
package kz.torvelia.core.main_utils.partners

data class PartnerRelationshipSummary(
    val productCount: Int = 0,
    val brandCount: Int = 0,
    val categoryCount: Int = 0,
    val warehouseCount: Int = 0,
    val priceTypeCount: Int = 0,
    val stockValueTenge: Long = 0L,
) {
    /**
     * True when any count is above zero; stockValueTenge is not checked, so a summary with only
     * stock value still reads as empty.
     */
    val isNotEmpty: Boolean
        get() = productCount > 0 || brandCount > 0 || categoryCount > 0 ||
            warehouseCount > 0 || priceTypeCount > 0
}
