/*
 * Keeps the operations bootstrap data in a state flow and coordinates remote branch loads so that
 * concurrent callers with the same request key share one fetch. loadBranches returns fresh cached
 * branches unless forced. Otherwise it joins or starts a fetch under the mutex and reconciles the
 * result against a captured branch revision. The result is written to the store, workspace
 * snapshots and state only while the captured generation is still current.
 */
package kz.torvelia.core.operations

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kz.torvelia.core.getPlatformTimeMillis

object OperationsBootstrapCache {

    private val _state = MutableStateFlow(OperationsBootstrapCacheState())

    private var activeOrganizationId: String? = null
    /**
     * Raised by the test reset; loadBranches reads it before fetching and checks it again before
     * applying results.
     */
    private var activeBranchGeneration = 0L
    private var branchCollectionRevision = 0L
    private var inFlightBranchRequest: BranchRequestFlight? = null
    private var inFlightBootstrapRefresh: BootstrapRefreshFlight? = null
    private val branchRequestMutex = Mutex()
    /**
     * The fetch runs here, not in the caller's scope, so one cancelled waiter does not cancel the
     * shared fetch; SupervisorJob keeps one failed fetch from cancelling the scope.
     */
    private val branchRequestScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    internal suspend fun loadBranches(
        forceRemote: Boolean = false,
        fetcher: suspend () -> Result<List<OperationBranchDto>>,
    ): Result<List<OperationBranchDto>> {
        if (!forceRemote) {
            cachedBranchesIfFresh()
                ?.let { return Result.success(it) }
        }

        // Captured before any awaiting so that a reset during the fetch can be detected afterward.
        val expectedGeneration = activeBranchGeneration
        val expectedBranchRevision = branchCollectionRevision
        val key = currentBranchRequestKey()
        // Requests with the same key share one active fetch instead of starting another.
        val flight = branchRequestMutex.withLock {
            // A flight is reused only while its key matches and its deferred is still active; a
            // completed one leads to a new fetch.
            inFlightBranchRequest
                ?.takeIf { request ->
                    request.key == key && request.request.isActive
                }
                ?:
                BranchRequestFlight(
                    key = key,
                    branchRevision = expectedBranchRevision,
                    request = branchRequestScope.async {
                        fetcher()
                    },
                ).also { request ->
                    inFlightBranchRequest = request
                }
        }
        val result = flight.request.await()
        branchRequestMutex.withLock {
            // The identity check keeps a waiter from clearing a newer flight that another caller
            // has already started.
            if (inFlightBranchRequest === flight) {
                inFlightBranchRequest = null
            }
        }
        // A joined flight carries the revision captured by the caller that started it, not this
        // caller's.
        val mergedResult = result.map { incoming ->
            reconcileRemoteBranches(
                incoming = incoming,
                expectedBranchRevision = flight.branchRevision,
            )
        }

        // Failures, a stale generation or missing state data skip persistence, yet the result is
        // still returned.
        mergedResult
            .getOrNull()
            ?.takeIf { isCurrentGeneration(expectedGeneration) }
            ?.let { branches ->
                _state.value.data
                    ?.let { data ->
                        data.copy(
                            profile = data.profile.copy(
                                branches = branches,
                            ),
                            updatedAt = getPlatformTimeMillis(),
                        )
                    }
                    ?.let { updated ->
                        OperationsBootstrapStore.save(updated)
                        updateBranchCollectionInWorkspaceSnapshots(
                            organizationId = updated.profile.organization.id,
                            branches = branches,
                        )
                        _state.value = _state.value.copy(
                            data = updated,
                        )
                    }
            }
        return mergedResult
    }

    internal suspend fun resetBranchSingleFlightForTest(
        activeOrganization: String = "",
    ) {
        branchRequestMutex.withLock {
            activeBranchGeneration += 1L
            this.activeOrganizationId = activeOrganization
                .takeIf(String::isNotBlank)
            inFlightBranchRequest = null
            inFlightBootstrapRefresh = null
            branchCollectionRevision = 0L
            _state.value = _state.value.copy(
                generation = activeBranchGeneration,
            )
        }
    }

    private fun currentBranchRequestKey(): String {
        val profileId = _state.value.data?.profile?.organization?.id.orEmpty()
        val branchIds = _state.value.data?.profile?.branches
            ?.joinToString(",") { branch ->
                "${branch.id}:${branch.updatedAt?.value.orEmpty()}"
            }
            .orEmpty()
        // For example, organization "o1", profile "p" and branches b1 (updatedAt "t1") and b2
        // (none) give "o1|p|b1:t1,b2:".
        return "${activeOrganizationId.orEmpty()}|$profileId|$branchIds"
    }

}
