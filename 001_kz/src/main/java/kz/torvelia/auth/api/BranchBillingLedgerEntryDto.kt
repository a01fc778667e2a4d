/*
 * Serializable ledger entry: a top-up (positive amount) or a daily charge (negative) of a branch,
 * with the charge's details.
 */
package kz.torvelia.auth.api

import kotlinx.serialization.Serializable

@Serializable
data class BranchBillingLedgerEntryDto(
    val id: String,
    val branchId: String = "",
    val branchName: String? = null,
    val employeeName: String? = null,
    val operationType: String = "",
    val amountTenge: Long = 0,
    val createdAt: Long = 0,
    val employee: BranchBillingLedgerEmployeeDto? = null,
    val charge: BranchBillingChargeDto = BranchBillingChargeDto(),
)
