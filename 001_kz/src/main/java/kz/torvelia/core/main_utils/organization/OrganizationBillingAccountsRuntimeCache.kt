/*
 * Keeps one organization's branch billing accounts in memory, with the same rule as the
 * administration cache: a single snapshot per organization, a matching id, and a five-minute
 * freshness limit.
 */
package kz.torvelia.core.main_utils.organization

import kz.torvelia.core.getPlatformTimeMillis
import kz.torvelia.core.operations.OperationBranchBillingAccountDto

internal object OrganizationBillingAccountsRuntimeCache {

    private var snapshot: OrganizationBillingAccountsSnapshot? = null

    fun load(organizationId: String): List<OperationBranchBillingAccountDto>? {
        val current = snapshot ?: return null
        if (current.organizationId != organizationId) return null
        // Cached data expires after five minutes.
        if (getPlatformTimeMillis() - current.loadedAt > 300_000L) return null
        // An empty list is a valid hit, distinct from null, which tells the caller to reload.
        return current.accounts
    }

    fun save(organizationId: String, accounts: List<OperationBranchBillingAccountDto>) {
        // A blank organization id is never stored, so any earlier snapshot stays in place.
        if (organizationId.isBlank()) return
        snapshot = OrganizationBillingAccountsSnapshot(
            organizationId = organizationId,
            loadedAt = getPlatformTimeMillis(),
            accounts = accounts
        )
    }
}
