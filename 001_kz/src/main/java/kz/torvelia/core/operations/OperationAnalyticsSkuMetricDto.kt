/*
 * Per-SKU analytics row holding quantity, revenue and gross margin in tenge; every field has a
 * default, so kotlinx.serialization decodes missing keys as empty strings or zero.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class OperationAnalyticsSkuMetricDto(
    val productId: String = "",
    val sku: String = "",
    val productName: String = "",
    val quantity: Double = 0.0,
    val revenueTenge: Long = 0L,
    val grossMarginTenge: Long = 0L,
)
