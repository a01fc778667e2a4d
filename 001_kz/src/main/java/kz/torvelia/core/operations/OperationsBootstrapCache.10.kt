/*
 * Keeps the process-wide operations bootstrap state in a state flow, plus snapshots of bootstrap
 * data keyed by organization and normalized branch id. A branch generation counter tags each
 * branch switch. A failed switch restores the earlier generation and state. A delayed background
 * refresh runs only if its generation is still current. A branch revision counter lets a remote
 * branch list that was requested before a local change be combined with the local branches instead
 * of replacing them. Local workspace persistence and switch confirmation run asynchronously on a
 * shared scope, through the pilot runtime owner when one exists.
 */
package kz.torvelia.core.operations

import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kz.torvelia.core.getPlatformTimeMillis
import kz.torvelia.core.i18n.OptioStringKey
import kz.torvelia.core.i18n.OptioStrings

object OperationsBootstrapCache {
    /**
     * SupervisorJob keeps one failing child from cancelling the scope or its siblings. The
     * deferred results are never awaited, so failures are not passed to callers.
     */
    private val branchRequestScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val _state = MutableStateFlow(OperationsBootstrapCacheState())
    private var activeOrganizationId: String? = null
    private var activeAccountId: String? = null
    /**
     * Compared by isCurrentGeneration and by background refreshes. It is rolled back when a branch
     * switch fails.
     */
    private var activeBranchGeneration: Long = 0L
    private var activeWorkspaceBranchId: String = ""
    private var branchCollectionRevision: Long = 0L
    /**
     * The key pairs an organization id with a normalized branch id, so the same branch id under
     * two organizations gives two separate entries.
     */
    private val branchWorkspaces = linkedMapOf<WorkspaceCacheKey, BranchWorkspaceSnapshot>()

    private fun rememberBranchWorkspace(
        data: OperationBootstrapDataDto,
        branchId: String,
        updatedAt: Long = getPlatformTimeMillis()
    ) {
        val normalizedBranchId = normalizeBranchWorkspaceId(branchId)
        // Blank ids return early, so no snapshot is ever stored under a blank branch or
        // organization.
        if (normalizedBranchId.isBlank()) return
        val organizationId = data.profile.organization.id.trim()
        if (organizationId.isBlank()) return
        // A non-positive updatedAt, such as 0, is replaced with the current time.
        branchWorkspaces[WorkspaceCacheKey.from(organizationId, normalizedBranchId)] = BranchWorkspaceSnapshot(
            data,
            updatedAt.takeIf { it > 0 } ?: getPlatformTimeMillis()
        )
    }

    private fun updateBranchCollectionInWorkspaceSnapshots(organizationId: String, branches: List<OperationBranchDto>) {
        // Loops over a copy of the keys while writing into the map. Only this organization's
        // snapshots get the new branch list, and the rest of each snapshot is left as it was.
        branchWorkspaces.keys.toList().forEach { key ->
            if (key.organizationId != organizationId) return@forEach
            val snapshot = branchWorkspaces[key] ?: return@forEach
            branchWorkspaces[key] = snapshot.copy(
                data = snapshot.data.copy(
                    profile = snapshot.data.profile.copy(branches = branches)
                )
            )
        }
    }

    private fun OperationBootstrapDataDto.withPreservedNewerBranches(
        expectedBranchRevision: Long
    ): OperationBootstrapDataDto {
        val branches = reconcileRemoteBranches(
            incoming = profile.branches,
            expectedBranchRevision = expectedBranchRevision
        )
        // Returns the same instance when reconciliation changed nothing, so callers can detect "no
        // change" by identity.
        return if (branches == profile.branches) this
        else copy(profile = profile.copy(branches = branches))
    }

    private fun reconcileRemoteBranches(
        incoming: List<OperationBranchDto>,
        expectedBranchRevision: Long
    ): List<OperationBranchDto> {
        // Merging into an empty list runs the incoming branches through the same by-id merge used
        // below.
        val normalizedIncoming = emptyList<OperationBranchDto>().mergeBranchesById(incoming)
        // If the request's revision is at least the current one, there was no local change since,
        // so the remote list wins. Example: request at 3, counter now 4, so 3 < 4 and the local
        // branches are merged over the incoming list.
        if (expectedBranchRevision >= branchCollectionRevision) return normalizedIncoming
        val localBranches = _state.value.data?.profile?.branches.orEmpty()
        return normalizedIncoming.mergeBranchesById(localBranches)
    }

    internal fun branchCollectionRevisionForTest(): Long = branchCollectionRevision

    internal fun reconcileRemoteBranchesForTest(
        incoming: List<OperationBranchDto>,
        expectedBranchRevision: Long
    ): List<OperationBranchDto> = reconcileRemoteBranches(incoming, expectedBranchRevision)

    private fun cachedBranchWorkspace(branchId: String): BranchWorkspaceSnapshot? {
        // Falls back to the organization in the current data when no active organization is set.
        val organizationId = activeOrganizationId
            ?: _state.value.data?.profile?.organization?.id
            ?: return null
        if (organizationId.isBlank()) return null
        val requestedBranchId = normalizeBranchWorkspaceId(branchId)
        return branchWorkspaces[WorkspaceCacheKey.from(organizationId, requestedBranchId)]
    }

    private fun launchWorkspaceBackgroundRefresh(
        api: OptioOperationsApi,
        generation: Long
    ) {
        branchRequestScope.async {
            delay(500.milliseconds)
            // Example: launched with generation 5; a switch during the 500 ms delay makes it 6, so
            // this refresh is dropped. It is also dropped while a load is running.
            if (generation != activeBranchGeneration || _state.value.isLoading) return@async
            launchRefresh(
                api = api,
                force = true,
                source = OperationsBootstrapRefreshSource.Background
            )
        }
    }

    private suspend fun cachedLocalBranchWorkspace(
        branchId: String,
        seed: OperationBootstrapDataDto?
    ): OperationBootstrapDataDto? {
        // Yields null when there is no account, no organization id or no pilot owner.
        val accountId = activeAccountId ?: return null
        val organizationId = activeOrganizationId
            ?: seed?.profile?.organization?.id
            ?: return null
        return OperationsLocalWorkspacePilotRuntime.ownerOrNull()
            ?.switchToCachedBranch(
                accountId = accountId,
                organizationId = organizationId,
                branchId = branchId,
                seed = seed
            )
    }

    private fun confirmLocalBranchSwitch(organizationId: String, branchId: String) {
        val accountId = activeAccountId ?: return
        if (organizationId.isBlank() || branchId.isBlank()) return
        branchRequestScope.async {
            OperationsLocalWorkspacePilotRuntime.ownerOrNull()?.confirmBranchSwitch(
                accountId = accountId,
                organizationId = organizationId,
                branchId = branchId
            )
        }
    }

    private fun persistLocalBootstrap(data: OperationBootstrapDataDto) {
        val accountId = activeAccountId ?: return
        // The branch id is read now, before the async block, so a later switch cannot change the
        // branch that gets persisted.
        val branchId = activeWorkspaceBranchId
        branchRequestScope.async {
            OperationsLocalWorkspacePilotRuntime.ownerOrNull()?.persistBootstrap(
                accountId = accountId,
                data = data,
                activeBranchId = branchId
            )
        }
    }

    private fun restoreBranchSwitchFailure(
        previousState: OperationsBootstrapCacheState,
        previousGeneration: Long,
        previousWorkspaceBranchId: String,
        switchResult: Result<OperationBranchMutationDto>
    ) {
        logWorkspaceSwitch("WORKSPACE_SWITCH_FAILED")
        activeBranchGeneration = previousGeneration
        activeWorkspaceBranchId = previousWorkspaceBranchId
        // Takes the organization from the previous data when it has one, and otherwise keeps the
        // current value.
        activeOrganizationId = previousState.data?.profile?.organization?.id ?: activeOrganizationId
        _state.value = previousState.copy(
            isLoading = false,
            isSwitchingBranch = false,
            refreshingSource = null,
            pendingBranchId = null,
            refreshRequestGeneration = previousGeneration,
            errorMessage = switchResult.exceptionOrNull()?.message
                ?: OptioStrings.t(OptioStringKey.SyncBootstrapFailed)
        )
    }

    internal fun isCurrentGeneration(generation: Long): Boolean = generation == activeBranchGeneration

    // Cached branches count as fresh for ten minutes after the last refresh.
    private fun cachedBranchesIfFresh(): List<OperationBranchDto>? {
        val cachedState = _state.value
        val branches = cachedState.data?.profile?.branches.orEmpty()
        if (branches.isEmpty()) return null
        // Uses lastRefreshAt when set and otherwise the data's generatedAt. With neither, the
        // branches are not treated as fresh.
        val lastRefreshAt = cachedState.lastRefreshAt ?: cachedState.data?.generatedAt ?: return null
        // The limit is 600000 ms. An age of exactly 600000 still counts as fresh, and 600001 does
        // not.
        if (getPlatformTimeMillis() - lastRefreshAt > 10 * 60_000L) return null
        return branches
    }

    internal fun logWorkspaceSwitch(marker: String) {
        // Writes the marker to standard output.
        println(marker)
    }
}
