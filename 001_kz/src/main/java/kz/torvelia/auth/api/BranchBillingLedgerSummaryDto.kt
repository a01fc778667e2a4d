/*
 * Serializable count and signed sum of ledger entries.
 */
package kz.torvelia.auth.api

import kotlinx.serialization.Serializable

@Serializable
data class BranchBillingLedgerSummaryDto(
    val entryCount: Int = 0,
    val totalAmountTenge: Long = 0,
)
