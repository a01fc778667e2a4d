/*
 * Describes one stock report row for a product in a warehouse, with quantities, stock value in
 * tenge, a sales-based stockout forecast and a status, serializable by kotlinx.serialization.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding still succeeds when a key is absent; such a row reads
 * as empty text and zeros, with status "OK".
 */
@Serializable
data class OperationAnalyticsStockReportRowDto(
    val productId: String = "",
    val sku: String = "",
    val productName: String = "",
    val warehouseId: String = "",
    val warehouseName: String = "",
    val quantity: Double = 0.0,
    val availableQuantity: Double = 0.0,
    val reservedQuantity: Double = 0.0,
    val minStock: Double = 0.0,
    val stockValueTenge: Long = 0,
    val averageDailySalesQuantity: Double = 0.0,
    val forecastDaysLeft: Double = 0.0,
    val forecastStockoutDate: String = "",
    val status: String = "OK",
)
