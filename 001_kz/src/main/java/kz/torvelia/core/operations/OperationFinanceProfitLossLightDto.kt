/*
 * Carries a serializable profit-and-loss summary of amounts in tenge, with revenue split by
 * payment method and cost coverage counts.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * When not passed, gross margin defaults to revenue minus cost, and its percent to margin over
 * revenue times 100. For example, revenue 1000 and cost 600 give 400 and 40.0. A null cost leaves
 * both null, and revenue of zero or less gives a percent of 0.0.
 */
@Serializable
data class OperationFinanceProfitLossLightDto(
    val revenueTenge: Long = 0,
    val costTenge: Long? = null,
    val grossMarginTenge: Long? = costTenge?.let { revenueTenge - it },
    val grossMarginPercent: Double? = grossMarginTenge?.let { margin ->
        if (revenueTenge > 0) margin.toDouble() / revenueTenge.toDouble() * 100.0 else 0.0
    },
    val knownCostSubtotalTenge: Long = 0,
    val unknownCostItemCount: Int = 0,
    val costBasis: String = "catalog_at_creation",
    val unclassifiedRevenueTenge: Long = 0,
    val receiptCount: Int = 0,
    val cashRevenueTenge: Long = 0,
    val cardRevenueTenge: Long = 0,
    val kaspiRevenueTenge: Long = 0,
)
