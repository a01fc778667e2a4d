/*
 * Keeps a cached operations bootstrap snapshot and refreshes it by delta while making sure
 * concurrent callers share one network request. refreshDelta checks the current session, does a
 * full refresh when nothing is cached, and returns the cached data when the generation is stale or
 * the data is recent. Otherwise it reuses or starts one flight under a mutex and awaits it. After
 * awaiting, the result is dropped if the session changed.
 */
package kz.torvelia.core.operations

import kotlin.Result
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kz.torvelia.core.getPlatformTimeMillis

object OperationsBootstrapCache {
    private var activeOrganizationId: String? = null
    private var activeBranchGeneration: Long = 0
    private var branchCollectionRevision: Long = 0
    /**
     * SupervisorJob keeps one failed request from cancelling this scope for later requests.
     */
    private val branchRequestScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private var inFlightDeltaRefresh: BootstrapRefreshFlight? = null
    /**
     * Guards every read and write of inFlightDeltaRefresh.
     */
    private val deltaRefreshMutex = Mutex()
    val state: StateFlow<OperationsBootstrapCacheState> = _state.asStateFlow()

    suspend fun refreshDelta(
        api: OptioOperationsApi = OptioOperationsApi(),
        expectedGeneration: Long = activeBranchGeneration,
    ): Result<OperationBootstrapDataDto> {
        val session = OptioCoreSessionStore.snapshot.value
            ?: return Result.failure(OptioSessionChangedException())
        val sessionApi = api.forSession(session)
        val generationSnapshot = expectedGeneration
        val cache = state.value
        val cachedData = cache.data
        if (cachedData == null) {
            return refresh(sessionApi, generationSnapshot)
        }
        // When the generation has moved on, the cached data is returned without any request.
        if (!isCurrentGeneration(generationSnapshot)) return Result.success(cachedData)
        val activeOrganization = activeOrganizationId
        // A null or blank active organization skips this mismatch check.
        if (!activeOrganization.isNullOrBlank() && cachedData.profile.organization.id != activeOrganization) {
            return refresh(api, generationSnapshot)
        }
        // Data refreshed less than 90 seconds ago is served as is.
        val now = getPlatformTimeMillis()
        val referenceTime = cache.lastRefreshAt ?: cachedData.generatedAt
        // For example, now 100_000 and reference 20_000 give 80_000, so the cached data is served.
        // A reference of 0 or less always falls through to a refresh.
        if (referenceTime > 0 && now - referenceTime < 90_000L) {
            return Result.success(cachedData)
        }
        // An active request for the same session and generation is shared instead of starting a new one.
        val flight: BootstrapRefreshFlight = deltaRefreshMutex.withLock {
            inFlightDeltaRefresh
                ?.takeIf {
                    // The session is compared by identity, not equality.
                    it.session === session &&
                        it.generation == generationSnapshot &&
                        it.request.isActive
                } ?: run {
                val requestRevision = branchCollectionRevision
                BootstrapRefreshFlight(
                    session = session,
                    generation = generationSnapshot,
                    revision = requestRevision,
                    request = branchRequestScope.async {
                        refreshDeltaRequest(
                            api = sessionApi,
                            generation = generationSnapshot,
                            requestRevision = requestRevision,
                            cachedData = cachedData,
                            session = session,
                        )
                    },
                ).also { inFlightDeltaRefresh = it }
            }
        }
        val result = flight.request.await()
        deltaRefreshMutex.withLock {
            // The field is cleared only if it still holds this flight, so a newer flight is not
            // lost.
            if (inFlightDeltaRefresh === flight) inFlightDeltaRefresh = null
        }
        return if (OptioCoreSessionStore.snapshot.value !== session) {
            Result.failure(OptioSessionChangedException())
        } else {
            result
        }
    }
}
