/*
 * Keeps one process-wide cache of operations bootstrap data, published through a state flow, and
 * refreshes it from the server. refresh shares one in-flight request per session and generation
 * under a mutex. It waits for that request outside the lock, then applies the result only if the
 * session is unchanged and the generation is still current. applyIfCurrent merges the payload with
 * branch data, saves it, records the branch workspace and replaces the whole state. Generation and
 * branch revision counters let late responses be dropped or merged instead of overwriting newer
 * state.
 */
package kz.torvelia.core.operations

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kz.torvelia.core.getPlatformTimeMillis
import kz.torvelia.core.i18n.OptioStringKey
import kz.torvelia.core.i18n.OptioStrings

object OperationsBootstrapCache {
    /**
     * Every successful apply replaces this state entirely, while the start and failure of a
     * refresh only copy it with changed flags.
     */
    private val _state = MutableStateFlow(OperationsBootstrapCacheState())

    /**
     * With a SupervisorJob, a failed request does not cancel the scope. Because requests run here
     * and not in the caller, a cancelled caller leaves a shared request running for the others.
     */
    private val branchRequestScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * refresh defaults its expectedGeneration to this value at call time, and responses are
     * checked against it.
     */
    private var activeBranchGeneration: Long = 0L
    /**
     * Each flight captures this revision so the merge can keep branches changed after the request
     * began. It is reset to zero when retail access changes.
     */
    private var branchCollectionRevision: Long = 0L
    private var activeOrganizationId: String? = null
    private var activeWorkspaceBranchId: String = ""
    /** Снимки рабочих областей выбранных ветвей. */
    private val branchWorkspaces = linkedMapOf<WorkspaceCacheKey, BranchWorkspaceSnapshot>()
    /** Сессия, для которой розничный сервер не прислал accessVersion. */
    private var unversionedRetailServerSession: OptioCoreSessionSnapshot? = null
    /**
     * Текущий запрос bootstrap. Повторный вызов для той же сессии и того же
     * поколения переиспользует его, пока запрос еще активен.
     */
    private var inFlightBootstrapRefresh: BootstrapRefreshFlight? = null
    private val bootstrapRefreshMutex = Mutex()

    private fun applyIfCurrent(
        data: OperationBootstrapDataDto,
        expectedGeneration: Long,
        expectedBranchRevision: Long
    ): Boolean {
        // A response started under an older generation is dropped, and the false result makes
        // refresh skip its follow-up steps.
        if (!isCurrentGeneration(expectedGeneration)) return false
        val now = getPlatformTimeMillis()
        val previous = _state.value
        // True only for a retail outlet whose cached data is the same organization with a
        // different accessVersion, for example cached 3 and received 4. A first load with null
        // previous.data, or a change of organization, never counts.
        val retailAccessChanged = data.profile.organization.module == "RETAIL_OUTLET" &&
            previous.data != null &&
            previous.data?.profile?.organization?.id == data.profile.organization.id &&
            previous.data?.accessVersion != data.accessVersion
        if (retailAccessChanged) {
            // Доступ к витрине изменился: начинаем новое поколение ветвей
            // и сбрасываем сохраненные рабочие области этой организации.
            nextBranchGeneration()
            branchCollectionRevision = 0L
            // Only this organization's workspace snapshots are removed, and other organizations
            // keep theirs.
            branchWorkspaces.keys.removeAll { it.organizationId == data.profile.organization.id }
        }
        // Иначе сохраняем ветви, обновленные после начала запроса.
        val reconciledData = if (retailAccessChanged) {
            data
        } else {
            data.withPreservedNewerBranches(
                expectedBranchRevision = expectedBranchRevision
            )
        }
        activeOrganizationId = reconciledData.profile.organization.id
        OperationsBootstrapStore.save(reconciledData)
        rememberBranchWorkspace(
            data = reconciledData,
            branchId = activeWorkspaceBranchId,
            updatedAt = now
        )
        // The branch-switch fields are carried over so a switch in progress is not interrupted.
        // Every module is stamped with the same refresh time.
        _state.value = OperationsBootstrapCacheState(
            data = reconciledData,
            isRefreshing = false,
            isBranchSwitching = previous.isBranchSwitching,
            switchingTargetBranchId = previous.switchingTargetBranchId,
            switchingTargetName = previous.switchingTargetName,
            branchGeneration = activeBranchGeneration,
            lastSuccessAt = now,
            errorMessage = null,
            moduleRefreshedAt = BootstrapRefreshModule.entries.associateWith { now }
        )
        return true
    }

    suspend fun refresh(
        api: OptioOperationsApi = OptioOperationsApi(),
        expectedGeneration: Long = activeBranchGeneration
    ): Result<OperationBootstrapDataDto> {
        // Without a session, no request is made.
        val session = OptioCoreSessionStore.snapshot.value
            ?: return Result.failure(OptioSessionChangedException())
        val sessionApi = api.forSession(session)
        val flight = bootstrapRefreshMutex.withLock {
            val active = inFlightBootstrapRefresh
            // Reuse needs the identical session object by reference, the same generation and a
            // running request, so a finished flight is replaced by a new one.
            val reusable = active?.takeIf {
                it.session === session &&
                    it.generation == expectedGeneration &&
                    it.request.isActive
            }
            reusable ?: BootstrapRefreshFlight(
                session = session,
                generation = expectedGeneration,
                branchRevision = branchCollectionRevision,
                request = branchRequestScope.async {
                    sessionApi.getBootstrap().mapCatching { payload ->
                        payload.requireClientSlice("retail-core.use").also { slice ->
                            payload.bootstrap.requireClientBranchSlice(slice.module, slice.permissionVersion)
                        }.bootstrap.also { data ->
                            data.requireCompleteRetailFor(expectedBranchId = "", ledgerComplete = false)
                        }
                    }
                }
            ).also {
                // The flight is stored while the mutex is held, so a concurrent caller sees it at
                // once.
                inFlightBootstrapRefresh = it
                // UI обновляется только владельцем реально созданного полета.
                if (
                    OptioCoreSessionStore.snapshot.value === session &&
                    isCurrentGeneration(expectedGeneration)
                ) {
                    _state.value = _state.value.copy(isRefreshing = true, errorMessage = null)
                }
            }
        }
        // The wait happens outside the lock, so other callers can join this flight meanwhile.
        val result = flight.request.await()
        bootstrapRefreshMutex.withLock {
            // The flight is cleared only if no newer flight has replaced it, so a later request is
            // not lost.
            if (inFlightBootstrapRefresh === flight) inFlightBootstrapRefresh = null
        }
        // If the session changed during the wait, the result is discarded, even a success, and the
        // state is left unchanged.
        if (OptioCoreSessionStore.snapshot.value !== session) {
            return Result.failure(OptioSessionChangedException())
        }
        result.onSuccess { data ->
            if (applyIfCurrent(data, expectedGeneration, flight.branchRevision)) {
                // Records the session only for a retail outlet without an accessVersion, and any
                // other successful apply clears it.
                unversionedRetailServerSession =
                    if (data.profile.organization.module == "RETAIL_OUTLET" && data.accessVersion == null) session else null
                // Persists the merged data now held in the state, not the raw payload.
                _state.value.data?.let(::persistLocalBootstrap)
            }
        }.onFailure { error ->
            if (isCurrentGeneration(expectedGeneration)) {
                _state.value = _state.value.copy(
                    isRefreshing = false,
                    errorMessage = error.message ?: OptioStrings.t(OptioStringKey.SyncBootstrapFailed)
                )
            }
        }
        return result
    }

    suspend fun loadBranches(
        api: OptioOperationsApi = OptioOperationsApi(),
        forceRemote: Boolean = false
    ): Result<List<OperationBranchDto>> {
        // Passes the remote listBranches call as the fetch lambda to the overload that takes it,
        // together with forceRemote.
        return loadBranches(forceRemote, {
            api.listBranches()
        })
    }

}
