/*
 * Helpers that compute preview numbers for production screens, returning null when a value is not
 * yet loaded or cannot be computed.
 */
package kz.torvelia.core.presentation

import kz.torvelia.core.operations.OperationStockBalanceDto

fun manufacturerLoadedCount(items: Collection<*>, loaded: Boolean): Int? =
    if (loaded) items.size else null

/**
 * Any null, NaN or infinite entry makes the whole total null instead of a partial sum.
 */
fun manufacturerStockTotal(values: List<Double?>, loaded: Boolean): Double? =
    if (loaded && values.none { it == null || !it.isFinite() }) {
        values.sumOf { checkNotNull(it) }
    } else {
        null
    }

/**
 * Quantity 50 with recipe output 20 gives 2.5; zero, negative or non-finite inputs give null.
 */
fun productionMultiplier(quantity: Double, recipeOutput: Double): Double? {
    if (
        !quantity.isFinite() ||
        quantity <= 0 ||
        !recipeOutput.isFinite() ||
        recipeOutput <= 0
    ) return null
    return (quantity / recipeOutput).takeIf(Double::isFinite)
}

/**
 * All matching rows are summed, and no match gives 0.0 rather than null.
 */
fun productionAvailableStock(
    balances: List<OperationStockBalanceDto>?,
    productId: String?,
    warehouseId: String?,
): Double? =
    if (balances == null || productId.isNullOrBlank() || warehouseId.isNullOrBlank()) {
        null
    } else {
        balances
            .filter { it.productId == productId && it.warehouseId == warehouseId }
            .sumOf { it.availableQuantity }
    }
