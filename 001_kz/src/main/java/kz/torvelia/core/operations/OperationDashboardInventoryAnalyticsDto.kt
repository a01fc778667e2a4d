/*
 * Holds stock totals, counts and two row lists as a serializable value; every field has a default,
 * so missing JSON keys decode as zero or empty.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class OperationDashboardInventoryAnalyticsDto(
    val totalQuantity: Double = 0.0,
    val stockValueTenge: Long = 0L,
    val warehouseCount: Int = 0,
    val skuCount: Int = 0,
    val lowStockSkuCount: Int = 0,
    val warehouseRows: List<OperationDashboardAnalyticsRowDto> = emptyList(),
    val lowStockRows: List<OperationDashboardAnalyticsRowDto> = emptyList()
)
