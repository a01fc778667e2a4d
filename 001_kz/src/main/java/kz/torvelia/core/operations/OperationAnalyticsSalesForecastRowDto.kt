/*
 * Holds one product's sales-forecast row: current quantity, daily averages, forecast quantity and
 * tenge revenue, stockout date and risk label.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding tolerates missing keys; risk falls back to "OK".
 */
@Serializable
data class OperationAnalyticsSalesForecastRowDto(
    val productId: String = "",
    val sku: String = "",
    val productName: String = "",
    val currentQuantity: Double = 0.0,
    val averageDailyQuantity: Double = 0.0,
    val averageDailyRevenueTenge: Long = 0,
    val forecastQuantity: Double = 0.0,
    val forecastRevenueTenge: Long = 0,
    val forecastStockoutDate: String = "",
    val risk: String = "OK",
)
