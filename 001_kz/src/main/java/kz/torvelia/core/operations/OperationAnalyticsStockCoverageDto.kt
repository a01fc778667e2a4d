/*
 * Carries one product's stock coverage at one warehouse as a serializable record, with quantity,
 * average daily sales, forecast days left, stockout date and priority.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding input that lacks a key fills in an empty string, zero,
 * or "OK" for priority.
 */
@Serializable
data class OperationAnalyticsStockCoverageDto(
    val productId: String = "",
    val sku: String = "",
    val productName: String = "",
    val warehouseId: String = "",
    val warehouseName: String = "",
    val currentQuantity: Double = 0.0,
    val averageDailySalesQuantity: Double = 0.0,
    val forecastDaysLeft: Double = 0.0,
    val forecastStockoutDate: String = "",
    val priority: String = "OK",
)
