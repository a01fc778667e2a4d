/*
 * Serializable billing ledger of an organization: top-ups and daily charges with their totals.
 */
package kz.torvelia.auth.api

import kotlinx.serialization.Serializable

@Serializable
data class BranchBillingLedgerDto(
    val summary: BranchBillingLedgerSummaryDto = BranchBillingLedgerSummaryDto(),
    val totalTopUpTenge: Long = 0,
    val totalChargedTenge: Long = 0,
    val entries: List<BranchBillingLedgerEntryDto> = emptyList(),
)
