/*
 * Pairs an organization id and its load time with the cached branch billing accounts.
 */
package kz.torvelia.core.main_utils.organization

import kz.torvelia.core.operations.OperationBranchBillingAccountDto

internal data class OrganizationBillingAccountsSnapshot(
    val organizationId: String,
    val loadedAt: Long,
    val accounts: List<OperationBranchBillingAccountDto>
)
