/*
 * Holds one serializable price rule: a per-unit tenge price for a product and category, with an
 * optional end date.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Decoded input may omit revision and active, which then default to null and true.
 */
@Serializable
data class OperationDistributionPriceRule(
    val id: String,
    val productId: String,
    val category: String,
    val packagingId: String?,
    val minBaseQuantity: String,
    val unitPriceTenge: Long,
    val validFrom: String,
    val validTo: String?,
    val revision: Int? = null,
    val active: Boolean = true,
)
