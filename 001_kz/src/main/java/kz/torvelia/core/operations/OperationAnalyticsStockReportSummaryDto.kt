/*
 * Holds a serializable stock report summary: overall SKU, warehouse, quantity and value totals,
 * plus per-item rows and suggested next actions.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Every field except generatedAt has a default, so a timestamp alone builds an empty report with
 * status READY; quantities are fractional, while stock value is whole tenge.
 */
@Serializable
data class OperationAnalyticsStockReportSummaryDto(
    val status: String = "READY",
    val totalSkuCount: Int = 0,
    val warehouseCount: Int = 0,
    val totalQuantity: Double = 0.0,
    val totalAvailableQuantity: Double = 0.0,
    val totalReservedQuantity: Double = 0.0,
    val totalStockValueTenge: Long = 0,
    val lowStockSkuCount: Int = 0,
    val outOfStockSkuCount: Int = 0,
    val deadStockSkuCount: Int = 0,
    val rows: List<OperationAnalyticsStockReportRowDto> = emptyList(),
    val nextActions: List<String> = emptyList(),
    val generatedAt: Long
)
