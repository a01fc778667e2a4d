/*
 * Rebuilds operations bootstrap data from the local workspace cache and records branch switches,
 * administration entry and logout for one account. Reads go straight to the repository, while
 * writes go through a sync coordinator built over that same repository. Every entry point trims
 * its ids and returns null or nothing when one is blank, so storage is never queried or written
 * with an empty key. Cached reads use the stored organization first, then the caller's seed, and
 * give null when neither exists.
 */
package kz.torvelia.core.operations

import kz.torvelia.core.getPlatformTimeMillis
import kz.torvelia.localdb.LocalDbTelemetry
import kz.torvelia.localdb.LocalWorkspaceMode
import kz.torvelia.localdb.LocalWorkspaceRepository
import kz.torvelia.localdb.LocalWorkspaceSyncCoordinator
import kz.torvelia.localdb.NoOpLocalDbTelemetry

/**
 * Telemetry defaults to the no-op implementation and is only handed to the coordinator.
 */
class OperationsLocalWorkspacePilotOwner(
    private val repository: LocalWorkspaceRepository,
    telemetry: LocalDbTelemetry = NoOpLocalDbTelemetry,
) {
    /**
     * Shares the repository instance with the direct reads in this class.
     */
    private val coordinator = LocalWorkspaceSyncCoordinator(repository, telemetry)

    suspend fun restoreCachedBootstrap(
        accountId: String,
        organizationId: String,
        seed: OperationBootstrapDataDto? = null,
    ): OperationBootstrapDataDto? {
        // A whitespace-only id returns null before any lookup; "  a1 " becomes "a1".
        val normalizedAccountId = accountId.trim().takeIf { it.isNotBlank() } ?: return null
        val normalizedOrganizationId = organizationId.trim().takeIf { it.isNotBlank() } ?: return null

        // The stored organization is preferred, and the seed's profile organization is converted
        // only when no cached row matches the trimmed id.
        val cachedOrganization = repository.getOrganizations(normalizedAccountId)
            .firstOrNull { it.organizationId == normalizedOrganizationId }
            ?: seed?.profile?.organization?.toLocalOrganization(accountId = normalizedAccountId)
            ?: return null

        val scope = repository.getAccountScope(normalizedAccountId)
        val branches = repository.getBranches(normalizedAccountId, normalizedOrganizationId)
        val modules = repository.getModules(normalizedAccountId, normalizedOrganizationId)
        // The confirmed branch wins only in branch mode; otherwise fall back to the first cached branch.
        val activeBranchId = scope
            ?.takeIf { it.mode == LocalWorkspaceMode.Branch }
            ?.confirmedBranchId
            ?.takeIf { it.isNotBlank() }
            ?: branches.firstOrNull()?.branchId
            .orEmpty()
        // With no confirmed branch and no cached branches, activeBranchId is "", so no warehouse
        // lookup happens and the list stays empty.
        val warehouses = if (activeBranchId.isBlank()) {
            emptyList()
        } else {
            repository.getWarehouses(normalizedAccountId, normalizedOrganizationId, activeBranchId)
        }

        return buildBootstrapData(
            organization = cachedOrganization,
            branches = branches,
            modules = modules,
            warehouses = warehouses,
            seed = seed,
        )
    }

    suspend fun persistBootstrap(
        accountId: String,
        data: OperationBootstrapDataDto,
        activeBranchId: String,
    ) {
        // A blank account skips the write entirely; activeBranchId is passed as given, without
        // trimming or the isRealBranchId check.
        val normalizedAccountId = accountId.trim().takeIf { it.isNotBlank() } ?: return
        coordinator.persistBootstrap(
            data.toLocalSnapshot(accountId = normalizedAccountId, activeBranchId = activeBranchId),
        )
    }

    suspend fun switchToCachedBranch(
        accountId: String,
        organizationId: String,
        branchId: String,
        seed: OperationBootstrapDataDto?,
    ): OperationBootstrapDataDto? {
        val normalizedAccountId = accountId.trim().takeIf { it.isNotBlank() } ?: return null
        val normalizedOrganizationId = organizationId.trim().takeIf { it.isNotBlank() } ?: return null
        // The id is trimmed before isRealBranchId sees it, so padded input can still pass.
        val normalizedBranchId = branchId.trim().takeIf { it.isRealBranchId() } ?: return null
        // The switch goes through the coordinator before the organization is resolved, so it has
        // already run even when this method then returns null.
        val snapshot = coordinator.switchToCachedBranch(
            accountId = normalizedAccountId,
            organizationId = normalizedOrganizationId,
            branchId = normalizedBranchId,
            timestampMillis = getPlatformTimeMillis(),
        )
        val cachedOrganization = repository.getOrganizations(normalizedAccountId)
            .firstOrNull { it.organizationId == normalizedOrganizationId }
            ?: seed?.profile?.organization?.toLocalOrganization(accountId = normalizedAccountId)
            ?: return null

        // Branches, modules and warehouses come from the coordinator's snapshot rather than fresh
        // repository reads.
        return buildBootstrapData(
            organization = cachedOrganization,
            branches = snapshot.branches,
            modules = snapshot.modules,
            warehouses = snapshot.warehouses,
            seed = seed,
        )
    }

    suspend fun confirmBranchSwitch(
        accountId: String,
        organizationId: String,
        branchId: String,
    ) {
        val normalizedAccountId = accountId.trim().takeIf { it.isNotBlank() } ?: return
        val normalizedOrganizationId = organizationId.trim().takeIf { it.isNotBlank() } ?: return
        val normalizedBranchId = branchId.trim().takeIf { it.isRealBranchId() } ?: return
        // Stamped with the platform clock at call time, as are the other coordinator changes.
        coordinator.confirmBranchSwitch(
            accountId = normalizedAccountId,
            organizationId = normalizedOrganizationId,
            branchId = normalizedBranchId,
            timestampMillis = getPlatformTimeMillis(),
        )
    }

    suspend fun enterAdministration(
        accountId: String,
        organizationId: String,
    ) {
        val normalizedAccountId = accountId.trim().takeIf { it.isNotBlank() } ?: return
        val normalizedOrganizationId = organizationId.trim().takeIf { it.isNotBlank() } ?: return
        // Unlike the branch calls, this takes no branch id, only the trimmed account and
        // organization.
        coordinator.enterAdministration(
            accountId = normalizedAccountId,
            organizationId = normalizedOrganizationId,
            timestampMillis = getPlatformTimeMillis(),
        )
    }

    suspend fun logout(accountId: String) {
        // A blank account makes logout a no-op rather than reaching the coordinator.
        accountId.trim().takeIf { it.isNotBlank() }?.let { normalizedAccountId ->
            coordinator.logout(normalizedAccountId)
        }
    }
}
