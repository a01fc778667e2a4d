/*
 * Holds one product's stock row: quantity, tenge value, last sale time and days without sales.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding tolerates missing keys and fills empty strings or zeros.
 */
@Serializable
data class OperationAnalyticsDeadStockDto(
    val productId: String = "",
    val sku: String = "",
    val productName: String = "",
    val quantity: Double = 0.0,
    val stockValueTenge: Long = 0,
    val lastSoldAt: Long = 0,
    val daysWithoutSales: Int = 0,
)
