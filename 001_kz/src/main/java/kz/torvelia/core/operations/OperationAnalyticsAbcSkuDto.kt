/*
 * Serializable row holding one product's revenue, margin, revenue-share and class figures.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so kotlinx decoding accepts rows missing any field, and abcClass then
 * falls back to C.
 */
@Serializable
data class OperationAnalyticsAbcSkuDto(
    val productId: String = "",
    val sku: String = "",
    val productName: String = "",
    val revenueTenge: Long = 0,
    val grossMarginTenge: Long = 0,
    val revenueSharePercent: Double = 0.0,
    val cumulativeRevenueSharePercent: Double = 0.0,
    val abcClass: String = "C"
)
