/*
 * Carries one serializable branch billing ledger entry in tenge, holding the amount, the balances
 * before and after it, and the daily rate.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * When decoding, fields with defaults may be missing from the input, but id, accountId,
 * organizationId, branchId, operationType, amountTenge, balanceAfterTenge and createdAt must be
 * present.
 */
@Serializable
data class OperationBranchBillingLedgerEntryDto(
    val id: String,
    val accountId: String,
    val organizationId: String,
    val branchId: String,
    val branchName: String = "",
    val employeeUserId: String = "",
    val employeeName: String = "",
    val operationType: String,
    val amountTenge: Long,
    val balanceBeforeTenge: Long = 0,
    val balanceAfterTenge: Long,
    val dailyRateTenge: Long = 0,
    val billingDate: String = "",
    val invoiceNumber: String = "",
    val comment: String = "",
    val createdAt: Long,
)
