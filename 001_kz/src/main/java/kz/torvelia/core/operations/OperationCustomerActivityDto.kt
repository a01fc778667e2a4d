/*
 * Holds one customer's activity summary of sales, payments, debt, loyalty standing and visit
 * counts as a serializable record.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * When decoding, customerId, customerName, receiptCount, totalSalesTenge, openVisits,
 * skippedVisits and riskLabel must be present; every other field falls back to its default, and
 * the two timestamps default to null.
 */
@Serializable
data class OperationCustomerActivityDto(
    val customerId: String,
    val customerName: String,
    val branchName: String = "",
    val assignedUserName: String = "",
    val receiptCount: Int,
    val totalSalesTenge: Long,
    val paymentCount: Int = 0,
    val totalPaidTenge: Long = 0,
    val outstandingDebtTenge: Long = 0,
    val loyaltyTier: String = "STANDARD",
    val loyaltyPoints: Long = 0,
    val loyaltyNextTier: String = "",
    val loyaltyNextTierTenge: Long = 0,
    val lastSaleAt: Long? = null,
    val lastPaymentAt: Long? = null,
    val openVisits: Int,
    val skippedVisits: Int,
    val riskLabel: String,
    val overdueDebt: Boolean = false,
)
