/*
 * Carries one page of ledger entries for an organization's branch, with tenge top-up and charge
 * totals and paging fields, serializable through kotlinx.serialization.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Defaults let kotlinx.serialization decode input that omits branchId, limit, offset, nextOffset
 * or hasMore.
 */
@Serializable
data class OperationBranchBillingLedgerDto(
    val organizationId: String,
    val branchId: String = "",
    val totalTopUpTenge: Long,
    val totalChargedTenge: Long,
    val entries: List<OperationBranchBillingLedgerEntryDto>,
    val limit: Int = 0,
    val offset: Int = 0,
    val nextOffset: Int? = null,
    val hasMore: Boolean = false,
)
