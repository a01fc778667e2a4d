/*
 * Serializable daily access charge behind a ledger entry.
 */
package kz.torvelia.auth.api

import kotlinx.serialization.Serializable

@Serializable
data class BranchBillingChargeDto(
    val chargeDate: String = "",
    val createdAt: Long = 0,
    val branchAccount: BranchBillingAccountDto = BranchBillingAccountDto(branchId = ""),
    val amountTenge: Long = 0,
    val dryRun: Boolean = false,
    val status: String = "",
)
