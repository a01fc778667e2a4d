/*
 * Bundles one customer's pricing inputs as serializable data: category, payment term, contract,
 * price rules and optional credit amounts.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * The two credit fields default to null, so decoded input may omit them.
 */
@Serializable
data class OperationDistributionPricingContext(
    val customerId: String,
    val category: String,
    val paymentTermDays: Int,
    val contractNumber: String,
    val rules: List<OperationDistributionPriceRule>,
    val creditExposureTenge: Long? = null,
    val availableCreditTenge: Long? = null,
)
