/*
 * Serializable retail dashboard summary of receipt count, revenue, average receipt, low-stock
 * count and top SKU metrics.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding input that omits any field yields zero or an empty list.
 */
@Serializable
data class OperationAnalyticsRetailDashboardDto(
    val receiptCount: Int = 0,
    val revenueTenge: Long = 0,
    val averageReceiptTenge: Long = 0,
    val lowStockSkuCount: Int = 0,
    val topSkus: List<OperationAnalyticsSkuMetricDto> = emptyList(),
)
