/*
 * Writes bootstrap snapshots and branch or administration choices of an account into the local
 * workspace repository, and reads a cached branch workspace back from it.
 */
package kz.torvelia.localdb

class LocalWorkspaceSyncCoordinator(
    private val repository: LocalWorkspaceRepository,
    private val telemetry: LocalDbTelemetry,
) {
    suspend fun persistBootstrap(snapshot: LocalWorkspaceBootstrapSnapshot) = repository.saveSnapshot(snapshot)

    /**
     * Records the branch as pending (not yet confirmed by the server) and returns what is stored
     * for it.
     */
    suspend fun switchToCachedBranch(
        accountId: String,
        organizationId: String,
        branchId: String,
        timestampMillis: Long,
    ): LocalWorkspaceBootstrapSnapshot {
        val scope = repository.getAccountScope(accountId)
            ?.takeIf { it.organizationId == organizationId }
            ?: LocalAccountScope(accountId, organizationId, LocalWorkspaceMode.Branch, null, null, timestampMillis)
        val pending = scope.copy(pendingBranchId = branchId, updatedAt = timestampMillis)
        repository.saveAccountScope(pending)
        return LocalWorkspaceBootstrapSnapshot(
            accountId = accountId,
            scope = pending,
            organizations = repository.getOrganizations(accountId).filter { it.organizationId == organizationId },
            branches = repository.getBranches(accountId, organizationId),
            modules = repository.getModules(accountId, organizationId),
            warehouses = repository.getWarehouses(accountId, organizationId, branchId),
            syncStates = emptyList(),
        )
    }

    suspend fun confirmBranchSwitch(accountId: String, organizationId: String, branchId: String, timestampMillis: Long) =
        repository.saveAccountScope(
            LocalAccountScope(accountId, organizationId, LocalWorkspaceMode.Branch, branchId, null, timestampMillis)
        )

    suspend fun enterAdministration(accountId: String, organizationId: String, timestampMillis: Long) =
        repository.saveAccountScope(
            LocalAccountScope(accountId, organizationId, LocalWorkspaceMode.Administration, null, null, timestampMillis)
        )

    suspend fun logout(accountId: String) = repository.deleteAccount(accountId)
}
