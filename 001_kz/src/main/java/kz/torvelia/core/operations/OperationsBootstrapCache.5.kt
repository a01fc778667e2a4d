/*
 * Keeps the operations bootstrap data for the current branch in a state flow, along with private
 * bookkeeping for the active organization, the active workspace branch and a generation counter. A
 * branch switch snapshots the prior state, publishes a switching marker under a new generation and
 * calls the API. On success it fills the state from a workspace derived from the prior data, from
 * a remembered workspace, or with a loading placeholder. The generation number guards the final
 * flag reset and is handed to the background refresh.
 */
package kz.torvelia.core.operations

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kz.torvelia.core.getPlatformTimeMillis

@Suppress("LargeClass", "TooManyFunctions")
object OperationsBootstrapCache {
    /**
     * Taken from whichever workspace fills the state. While it is null, the confirmation step
     * receives an empty organization id.
     */
    private var activeOrganizationId: String? = null
    /**
     * An empty value means no branch is active yet. It is compared only after normalization.
     */
    private var activeWorkspaceBranchId: String = ""
    /**
     * Captured before each switch so that a failed switch can hand the old value back to
     * restoreBranchSwitchFailure.
     */
    private var activeBranchGeneration: Long = 0L
    /**
     * The coroutine Mutex is not reentrant, so code running inside withLock must not call
     * switchBranchAndRefresh again.
     */
    private val branchSwitchMutex = Mutex()
    private val _state = MutableStateFlow(OperationsBootstrapCacheState())
    val state: StateFlow<OperationsBootstrapCacheState> = _state.asStateFlow()

    // Switches are serialised under a mutex; the cached state is updated, the previous branch is
    // restored on failure, and a background refresh starts once the switch is confirmed.
    @Suppress("CyclomaticComplexMethod", "LongMethod")
    suspend fun switchBranchAndRefresh(
        branchId: String,
        targetName: String?,
        api: OptioOperationsApi,
    ): Result<OperationBranchSwitchDto> {
        // Stays null on every early return and on failure, so a background refresh starts only
        // after a confirmed switch.
        var refreshGeneration: Long? = null
        val switchResult = branchSwitchMutex.withLock {
            val targetBranchId = normalizeBranchWorkspaceId(branchId)
            // A blank target returns an empty success DTO without calling the API or touching the
            // state.
            if (targetBranchId.isBlank()) {
                return@withLock Result.success(OperationBranchSwitchDto())
            }
            // Switching to the branch that is already active is a no-op success, and no new
            // generation is taken.
            if (targetBranchId == normalizeBranchWorkspaceId(activeWorkspaceBranchId)) {
                return@withLock Result.success(OperationBranchSwitchDto())
            }
            // These snapshots are the only record of the old branch available to the failure path.
            val previousState = _state.value
            val previousGeneration = activeBranchGeneration
            val previousWorkspaceBranchId = activeWorkspaceBranchId
            rememberCurrentBranchWorkspace(previousWorkspaceBranchId)
            val generation = nextBranchGeneration()
            logWorkspaceSwitch("WORKSPACE_SWITCH_STARTED")

            // Publishes the switch before the network call, so observers see the target at once. A
            // blank target name is stored as null.
            _state.value = _state.value.copy(
                isBranchSwitching = true,
                targetBranchId = targetBranchId,
                targetBranchName = targetName?.takeIf { it.isNotBlank() },
                branchGeneration = generation,
                error = null,
            )
            // When both lookups hit, the workspace derived from the previous data wins over the
            // remembered one.
            val localBranchWorkspace = cachedLocalBranchWorkspace(targetBranchId, previousState.data)
            val cachedWorkspace = cachedBranchWorkspace(targetBranchId)
            logWorkspaceSwitch(
                if (localBranchWorkspace == null && cachedWorkspace == null) {
                    "WORKSPACE_CACHE_MISS"
                } else {
                    "WORKSPACE_CACHE_HIT"
                },
            )
            return@withLock try {
                // The API receives the raw branchId, while the state and comparisons use the
                // normalized id.
                val switchResult = api.switchBranch(branchId)
                if (switchResult.isFailure) {
                    restoreBranchSwitchFailure(previousState, previousGeneration, previousWorkspaceBranchId, switchResult)
                } else {
                    logWorkspaceSwitch("WORKSPACE_SWITCH_CONFIRMED")
                    // Updated only after confirmation, so a failed API call leaves the old branch
                    // active.
                    activeWorkspaceBranchId = targetBranchId
                    val now = getPlatformTimeMillis()
                    val details = targetName?.takeIf { it.isNotBlank() }
                    when {
                        // In this case the workspace is persisted, and only the Branches and
                        // Warehouses modules are stamped with now. Other modules have no
                        // timestamp.
                        localBranchWorkspace != null -> {
                            activeOrganizationId = localBranchWorkspace.profile.organization.id
                            OperationsBootstrapStore.save(localBranchWorkspace)
                            rememberBranchWorkspace(localBranchWorkspace, targetBranchId, now)
                            _state.value = OperationsBootstrapCacheState(
                                data = localBranchWorkspace,
                                isBranchSwitching = true,
                                targetBranchId = targetBranchId,
                                targetBranchName = details,
                                branchGeneration = generation,
                                lastLoadedAt = now,
                                error = null,
                                refreshModuleLastLoadedAt = mapOf(
                                    BootstrapRefreshModule.Branches to now,
                                    BootstrapRefreshModule.Warehouses to now,
                                ),
                            )
                        }
                        // This state is rebuilt under the new generation, and nothing is written
                        // to the store.
                        cachedWorkspace != null -> {
                            activeOrganizationId = cachedWorkspace.data.profile.organization.id
                            _state.value = cachedWorkspace.toState(generation).copy(
                                isBranchSwitching = true,
                                targetBranchId = targetBranchId,
                                targetBranchName = details,
                            )
                        }
                        else -> {
                            // The old data stays visible but is flagged as loading until the
                            // refresh replaces it.
                            _state.value = _state.value.copy(
                                isLoading = true,
                                isBranchSwitching = true,
                                targetBranchId = targetBranchId,
                                targetBranchName = details,
                                branchGeneration = generation,
                                error = null,
                            )
                        }
                    }
                    val orgId = activeOrganizationId.orEmpty()
                    confirmLocalBranchSwitch(orgId, targetBranchId)
                    refreshGeneration = generation
                }
                switchResult
            } finally {
                // Runs on success, failure and exceptions alike. The switching flags are cleared
                // only if this generation is still the current one.
                if (isCurrentGeneration(generation)) {
                    _state.value = _state.value.copy(
                        isBranchSwitching = false,
                        targetBranchId = null,
                        targetBranchName = null,
                    )
                }
            }
        }
        // Launched after the mutex is released, with the generation that this switch confirmed.
        refreshGeneration?.let { generation ->
            launchWorkspaceBackgroundRefresh(api, generation)
        }
        return switchResult
    }

}
