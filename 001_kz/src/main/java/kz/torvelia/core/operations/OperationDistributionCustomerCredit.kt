/*
 * Serializable snapshot of one customer's credit amounts, all in tenge.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Only availableTenge may be null; the other amounts are always present.
 */
@Serializable
data class OperationDistributionCustomerCredit(
    val limitTenge: Long,
    val pendingTenge: Long,
    val exposureTenge: Long,
    val availableTenge: Long?,
)
