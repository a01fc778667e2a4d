/*
 * Holds one serializable restocking suggestion for a product at a warehouse: stock levels,
 * suggested order quantity and cost, priority, alternatives and a stockout forecast.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Properties with default values may be missing from decoded input, which then takes those
 * defaults.
 */
@Serializable
data class OperationReorderSuggestionDto(
    val productId: String,
    val sku: String = "",
    val productName: String,
    val warehouseId: String = "",
    val warehouseName: String = "",
    val currentQuantity: Double,
    val minStock: Double,
    val targetStock: Double = 0.0,
    val suggestedOrderQuantity: Double,
    val estimatedPurchaseTenge: Long,
    val priority: String,
    val alternatives: List<OperationProductAlternativeDto> = emptyList(),
    val averageDailySalesQuantity: Double = 0.0,
    val forecastDaysLeft: Double = 0.0,
    val forecastStockoutDate: String = ""
)
