/*
 * Carries one product's sales-report totals: quantity sold, revenue as a whole number of tenge,
 * and receipt count.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so kotlinx decoding succeeds even when a field is absent.
 */
@Serializable
data class OperationAnalyticsSalesReportProductDto(
    val productId: String = "",
    val sku: String = "",
    val productName: String = "",
    val quantity: Double = 0.0,
    val revenueTenge: Long = 0L,
    val receiptCount: Int = 0,
)
