/*
 * Keeps the operations bootstrap data for the active account and organization in memory and
 * publishes it through `state`. Every organization switch bumps `activeBranchGeneration`, and
 * `restoreLocalWorkspace` reads that counter before it suspends and again after, so a restore that
 * finishes for a context that has since been replaced is dropped. The upsert methods merge
 * entities into the current data, save the result through `OperationsBootstrapStore`, and then
 * publish a copied state that stamps and clears only their own module.
 */
package kz.torvelia.core.operations

import kotlin.Result
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kz.torvelia.core.getPlatformTimeMillis
import kz.torvelia.core.i18n.BackendApiException
import kz.torvelia.core.i18n.OptioStringKey
import kz.torvelia.core.i18n.OptioStrings

@Suppress("LargeClass", "TooManyFunctions")
object OperationsBootstrapCache {
    /**
     * These are milliseconds: 600_000 is ten minutes, 90_000 is ninety seconds and 300_000 below
     * is five minutes.
     */
    private const val BRANCH_CACHE_TTL_MS: Long = 600_000L
    private const val DELTA_REFRESH_COOLDOWN_MS: Long = 90_000L
    private const val DEFAULT_SCREEN_CACHE_TTL_MS: Long = 300_000L

    private var activeOrganizationId: String? = null
    private var activeAccountId: String? = null
    private var unversionedRetailServerSession: OptioCoreSessionSnapshot? = null
    private var activeWorkspaceBranchId: String = ""
    /**
     * Only goes up. A blank organization bumps it too, so every call to `activateOrganization`
     * that gets past the early return ends the old generation.
     */
    private var activeBranchGeneration: Long = 0L
    /**
     * Reset to 0 on each organization change and bumped by `upsertBranch`. `apply` passes it
     * together with the generation to `applyIfCurrent`.
     */
    private var branchCollectionRevision: Long = 0L
    private val branchRequestScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private var inFlightBranchRequest: BranchRequestFlight? = null
    private var inFlightBootstrapRefresh: BootstrapRefreshFlight? = null
    private var inFlightDeltaRefresh: BootstrapRefreshFlight? = null
    /**
     * A `LinkedHashMap` keeps its entries in insertion order.
     */
    private val branchWorkspaces = LinkedHashMap<WorkspaceCacheKey, BranchWorkspaceSnapshot>()
    private val branchRequestMutex = Mutex()
    private val bootstrapRefreshMutex = Mutex()
    private val deltaRefreshMutex = Mutex()
    private val branchSwitchMutex = Mutex()
    private val _state = MutableStateFlow(OperationsBootstrapCacheState())
    val state: StateFlow<OperationsBootstrapCacheState> = _state.asStateFlow()

    fun currentGeneration(): Long = activeBranchGeneration

    fun activateLocalWorkspaceAccount(accountId: String?) {
        // Trimming means " a " and "a" count as the same account, and blank or null input becomes
        // null. `clear` runs only when this normalized value differs from the stored one.
        val normalized = accountId?.trim()?.takeIf { it.isNotBlank() }
        if (activeAccountId != normalized) clear()
        activeAccountId = normalized
    }

    fun activateOrganization(organizationId: String) {
        val normalizedOrganizationId = organizationId.trim()
        // A blank id leaves no active organization. The state is emptied but keeps the new
        // generation number.
        if (normalizedOrganizationId.isBlank()) {
            activeBranchGeneration += 1
            activeWorkspaceBranchId = ""
            branchCollectionRevision = 0
            _state.value = OperationsBootstrapCacheState(generation = activeBranchGeneration)
            activeOrganizationId = null
            return
        }
        // Skips only if the remembered id and the published data both match. For example, the same
        // id with null `data` still reloads and bumps the generation.
        if (activeOrganizationId == normalizedOrganizationId && _state.value.data?.profile?.organization?.id == normalizedOrganizationId) return
        activeBranchGeneration += 1
        activeWorkspaceBranchId = ""
        activeOrganizationId = normalizedOrganizationId
        branchCollectionRevision = 0
        val cached = OperationsBootstrapStore.load(normalizedOrganizationId)
        _state.value = if (cached != null) {
            // If the stored `generatedAt` is 0 or negative it is treated as unknown, which leaves
            // `lastRefreshAt` null and `moduleLastRefreshAt` empty.
            val persistedBootstrapAt = cached.generatedAt.takeIf { it > 0L }
            OperationsBootstrapCacheState(
                data = cached,
                generation = activeBranchGeneration,
                lastRefreshAt = persistedBootstrapAt,
                errorMessage = null,
                moduleLastRefreshAt = persistedBootstrapAt?.let { bootstrapAt ->
                    BootstrapRefreshModule.entries.associateWith { bootstrapAt }
                } ?: emptyMap(),
            )
        } else OperationsBootstrapCacheState(generation = activeBranchGeneration)
    }

    fun apply(data: OperationBootstrapDataDto) {
        // Stamps the data with the generation and revision as they are right now.
        applyIfCurrent(data, activeBranchGeneration, branchCollectionRevision)
    }

    fun upsertBranch(branch: OperationBranchDto): Boolean {
        val current = _state.value.data ?: return false
        // A branch from another organization is rejected and nothing changes.
        if (branch.organizationId != current.profile.organization.id) return false
        val now = getPlatformTimeMillis()
        // Bumped before the merge, so any revision captured earlier no longer equals the current
        // one.
        branchCollectionRevision += 1
        val branches = mergeBranchesById(current.profile.branches, listOf(branch))
        val mergedData = current.copy(
            profile = current.profile.copy(branches = branches),
            generatedAt = now,
        )
        OperationsBootstrapStore.save(mergedData)
        updateBranchCollectionInWorkspaceSnapshots(mergedData.profile.organization.id, branches)
        // Only the Branches timestamp and error entry change. Timestamps and errors for the other
        // modules are kept.
        _state.value = _state.value.copy(
            data = mergedData,
            lastRefreshAt = now,
            errorMessage = null,
            moduleLastRefreshAt = _state.value.moduleLastRefreshAt + (BootstrapRefreshModule.Branches to now),
            moduleErrors = _state.value.moduleErrors - BootstrapRefreshModule.Branches,
        )
        persistLocalBootstrap(mergedData)
        return true
    }

    fun upsertProducts(products: List<OperationProductDto>): Boolean {
        // An empty list succeeds at once and leaves the state untouched, even when no data is
        // loaded.
        if (products.isEmpty()) return true
        val current = _state.value.data ?: return false
        val organizationId = current.profile.organization.id
        // All or nothing: a single product from another organization rejects the whole batch.
        if (products.any { it.organizationId != organizationId }) return false
        val now = getPlatformTimeMillis()
        val mergedData = current.copy(
            products = mergeProductsById(current.products, products),
            generatedAt = now,
        )
        OperationsBootstrapStore.save(mergedData)
        rememberBranchWorkspace(mergedData, activeWorkspaceBranchId, now)
        _state.value = _state.value.copy(
            data = mergedData,
            lastRefreshAt = now,
            errorMessage = null,
            moduleLastRefreshAt = _state.value.moduleLastRefreshAt + (BootstrapRefreshModule.Products to now),
            moduleErrors = _state.value.moduleErrors - BootstrapRefreshModule.Products,
        )
        persistLocalBootstrap(mergedData)
        return true
    }

    suspend fun restoreLocalWorkspace(accountId: String, organizationId: String): Boolean {
        // Blank ids, a missing session, or a session for a different user or organization all
        // return false before any state changes.
        val normalizedAccountId = accountId.trim().takeIf { it.isNotBlank() } ?: return false
        val normalizedOrganizationId = organizationId.trim().takeIf { it.isNotBlank() } ?: return false
        val startedSession = OptioCoreSessionStore.snapshot.value ?: return false
        if (startedSession.userId != normalizedAccountId || startedSession.organizationId != normalizedOrganizationId) return false
        activateLocalWorkspaceAccount(normalizedAccountId)
        // Read after `activateLocalWorkspaceAccount`, which may call `clear`, so the value checked
        // after the suspend is the one that belongs to this account.
        val generation = activeBranchGeneration
        val owner = OperationsLocalWorkspacePilotRuntime.ownerOrNull() ?: return false

        val currentData = _state.value.data
        val restored = owner.restoreCachedBootstrap(
            normalizedAccountId,
            normalizedOrganizationId,
            currentData,
        ) ?: return false

        // The session or the active generation may have changed while the cached bootstrap was being restored.
        if (
            OptioCoreSessionStore.snapshot.value !== startedSession ||
            !isCurrentGeneration(generation) ||
            restored.profile.organization.id != normalizedOrganizationId
        ) return false

        val now = getPlatformTimeMillis()
        activeOrganizationId = restored.profile.organization.id
        // The active branch is taken from the first warehouse, or is empty if the restored profile
        // has none.
        activeWorkspaceBranchId = restored.profile.warehouses.firstOrNull()?.branchId.orEmpty()
        OperationsBootstrapStore.save(restored)
        rememberBranchWorkspace(restored, activeWorkspaceBranchId, now)
        // Replaces the whole state instead of copying it. Only Branches and Warehouses get
        // timestamps, and every other field falls back to its constructor default.
        _state.value = OperationsBootstrapCacheState(
            data = restored,
            generation = activeBranchGeneration,
            lastRefreshAt = now,
            errorMessage = null,
            moduleLastRefreshAt = mapOf(
                BootstrapRefreshModule.Branches to now,
                BootstrapRefreshModule.Warehouses to now,
            ),
        )
        return true
    }

    /*
     * Keeps one process-wide snapshot of operations bootstrap data in a StateFlow and answers local
     * lookups from it while it is fresh. Branch switches run under a mutex. The outgoing branch is
     * remembered, a new generation is issued, and the state is swapped to a cached workspace or marked
     * loading. Only after that is refresh called with the generation. Every read helper goes through
     * currentDataIfFresh, so a stale, missing or empty snapshot yields null instead of old lists.
     */
    private val refreshMutex = Mutex()

    fun rememberActiveBranchWorkspace(branchId: String) {
        rememberCurrentBranchWorkspace(normalizeBranchWorkspaceId(branchId))
    }

    suspend fun applyRealtimeBranchChanged(
        branchId: String,
        api: OptioOperationsApi = OptioOperationsApi(),
    ): Result<OperationBootstrapDataDto> {
        val targetBranchId = normalizeBranchWorkspaceId(branchId)
        // An id that normalizes to blank switches nothing: current data is returned, or refresh runs
        // without a generation.
        if (targetBranchId.isBlank()) return _state.value.data?.let { Result.success(it) } ?: refresh(api)

        val branchChange = branchSwitchMutex.withLock {
            // The event names the branch that is already active: nothing to switch.
            if (targetBranchId == normalizeBranchWorkspaceId(activeWorkspaceBranchId)) {
                logWorkspaceSwitch("WORKSPACE_REALTIME_ECHO_IGNORED")
                null
            } else {
                // Called with the outgoing id before activeWorkspaceBranchId is overwritten two lines
                // below.
                rememberCurrentBranchWorkspace(activeWorkspaceBranchId)
                val nextGeneration = nextBranchGeneration()
                activeWorkspaceBranchId = targetBranchId
                val cachedWorkspace = cachedBranchWorkspace(targetBranchId)
                // A cached workspace restores organization and state at once; otherwise the old data stays
                // visible, flagged loading, with branchName cleared.
                if (cachedWorkspace != null) {
                    activeOrganizationId = cachedWorkspace.data.profile.organization.id
                    _state.value = cachedWorkspace.toState(nextGeneration)
                } else {
                    _state.value = _state.value.copy(
                        isRefreshing = true,
                        generation = nextGeneration,
                        switchingTargetName = null,
                    )
                }
                nextGeneration
            }
        }
        // refresh runs after the lock is released, so branchSwitchMutex guards only the in-memory
        // switch.
        return if (branchChange != null) {
            refresh(api, branchChange)
        } else {
            _state.value.data?.let { Result.success(it) } ?: refresh(api, activeBranchGeneration)
        }
    }

    fun currentDataIfFresh(maxAgeMs: Long = DEFAULT_SCREEN_CACHE_TTL_MS): OperationBootstrapDataDto? {
        val snapshot = _state.value
        val data = snapshot.data ?: return null
        // Falls back to data.generatedAt when no refresh time is recorded; a value of 0 or less counts
        // as unknown and makes the data stale.
        val lastRefreshAt = snapshot.lastRefreshAt ?: data.generatedAt.takeIf { it > 0L } ?: return null
        // With the default 300000 ms, a refresh at 1000 is still fresh at 301000 (difference equals
        // the limit) but stale at 301001.
        if (getPlatformTimeMillis() - lastRefreshAt > maxAgeMs) return null
        return data
    }

    fun cachedOrganizationModulesIfFresh(): List<OperationOrganizationModuleDto>? {
        // An empty list is reported as null, the same as stale data.
        return currentDataIfFresh()?.modules?.takeIf { it.isNotEmpty() }
    }

    fun cachedWarehousesIfFresh(): List<OperationWarehouseDto>? {
        return currentDataIfFresh()?.profile?.warehouses?.takeIf { it.isNotEmpty() }
    }

    fun cachedProductsIfFresh(limit: Int? = null): List<OperationProductDto>? {
        val products = currentDataIfFresh()?.products?.takeIf { it.isNotEmpty() }
            ?: return null
        return products.limitedTo(limit)
    }

    fun cachedCounterpartiesIfFresh(
        role: String? = null,
        limit: Int? = null,
    ): List<OperationCounterpartyDto>? {
        // The role filter runs before the emptiness check, so a role with no matches also yields null.
        val counterparties = currentDataIfFresh()
            ?.counterparties
            ?.filterByCounterpartyRole(role)
            ?.takeIf { it.isNotEmpty() }
            ?: return null
        return counterparties.limitedTo(limit)
    }

    fun cachedStockBalancesIfFresh(limit: Int? = null): List<OperationStockBalanceDto>? {
        val stockBalances = currentDataIfFresh()?.stockBalances?.takeIf { it.isNotEmpty() }
            ?: return null
        return stockBalances.limitedTo(limit)
    }

    fun cachedVisitsIfFresh(
        employeeUserId: String? = null,
        planDate: String? = null,
        limit: Int? = null,
    ): List<OperationVisitDto>? {
        val visits = currentDataIfFresh()
            ?.visits
            ?.filterByVisitScope(employeeUserId, planDate)
            ?.takeIf { it.isNotEmpty() }
            ?: return null
        return visits.limitedTo(limit)
    }

    fun cachedRoutesIfFresh(
        planDate: String? = null,
    ): List<OperationEmployeeRouteSummaryDto>? {
        return currentDataIfFresh()
            ?.routes
            ?.filterByRoutePlanDate(planDate)
            ?.takeIf { it.isNotEmpty() }
    }

    fun cachedMovementDocumentsIfFresh(
        type: String? = null,
        limit: Int? = null,
    ): List<OperationMovementDocumentDto>? {
        val data = currentDataIfFresh() ?: return null

        // distinctBy keeps the first occurrence, so a recent movement document wins over a sales order
        // with the same id.
        return (data.recentMovementDocuments + data.salesOrders)
            .distinctBy { it.id }
            .filterByDocumentType(type)
            .sortedByDescending { it.createdAt }
            .takeIf { it.isNotEmpty() }
            ?.limitedTo(limit)
    }

    fun isFresh(maxAgeMs: Long = DEFAULT_SCREEN_CACHE_TTL_MS): Boolean =
        currentDataIfFresh(maxAgeMs) != null

    /*
     * Keeps one process-wide cache of operations bootstrap data, published through a state flow, and
     * refreshes it from the server. refresh shares one in-flight request per session and generation
     * under a mutex. It waits for that request outside the lock, then applies the result only if the
     * session is unchanged and the generation is still current. applyIfCurrent merges the payload with
     * branch data, saves it, records the branch workspace and replaces the whole state. Generation and
     * branch revision counters let late responses be dropped or merged instead of overwriting newer
     * state.
     */
    private fun applyIfCurrent(
        data: OperationBootstrapDataDto,
        expectedGeneration: Long,
        expectedBranchRevision: Long,
        refreshedAt: Long = getPlatformTimeMillis(),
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
        // Every module is stamped with the same refresh time, refreshedAt: by default the apply
        // time, for a delta the time its requests began.
        _state.value = OperationsBootstrapCacheState(
            data = reconciledData,
            isRefreshing = false,
            isBranchSwitching = previous.isBranchSwitching,
            switchingTargetBranchId = previous.switchingTargetBranchId,
            switchingTargetName = previous.switchingTargetName,
            generation = activeBranchGeneration,
            lastRefreshAt = refreshedAt,
            errorMessage = null,
            moduleLastRefreshAt = BootstrapRefreshModule.entries.associateWith { refreshedAt }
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
                    refreshBootstrapRequest(sessionApi)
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
        forceRefresh: Boolean = false
    ): Result<List<OperationBranchDto>> {
        // Passes the remote branch fetch to the overload that takes it, with forceRefresh as forceRemote.
        return loadBranches(forceRefresh) { loadBranchesFetch(api) }
    }

    /*
     * Keeps the operations bootstrap data in a state flow and coordinates remote branch loads so that
     * concurrent callers with the same request key share one fetch. loadBranches returns fresh cached
     * branches unless forced. Otherwise it joins or starts a fetch under the mutex and reconciles the
     * result against a captured branch revision. The result is written to the store, workspace
     * snapshots and state only while the captured generation is still current.
     */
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
                    request = branchRequestScope.async { loadBranchesRequest(fetcher) },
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
                            generatedAt = getPlatformTimeMillis(),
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
                "${branch.id}:${branch.createdAt}"
            }
            .orEmpty()
        // For example, organization "o1", profile "p" and branches b1 (createdAt 5) and b2
        // (createdAt 7) give "o1|p|b1:5,b2:7".
        return "${activeOrganizationId.orEmpty()}|$profileId|$branchIds"
    }

    /*
     * Keeps the operations bootstrap data for the current branch in a state flow, along with private
     * bookkeeping for the active organization, the active workspace branch and a generation counter. A
     * branch switch snapshots the prior state, publishes a switching marker under a new generation and
     * calls the API. On success it fills the state from a workspace derived from the prior data, from
     * a remembered workspace, or with a loading placeholder. The generation number guards the final
     * flag reset and is handed to the background refresh.
     */
    // Switches are serialised under a mutex; the cached state is updated, the previous branch is
    // restored on failure, and a background refresh starts once the switch is confirmed.
    @Suppress("CyclomaticComplexMethod", "LongMethod")
    suspend fun switchBranchAndRefresh(
        branchId: String,
        targetName: String? = null,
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
                switchingTargetBranchId = targetBranchId,
                switchingTargetName = targetName?.takeIf { it.isNotBlank() },
                generation = generation,
                errorMessage = null,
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
                                switchingTargetBranchId = targetBranchId,
                                switchingTargetName = details,
                                generation = generation,
                                lastRefreshAt = now,
                                errorMessage = null,
                                moduleLastRefreshAt = mapOf(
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
                                switchingTargetBranchId = targetBranchId,
                                switchingTargetName = details,
                            )
                        }
                        else -> {
                            // The old data stays visible but is flagged as loading until the
                            // refresh replaces it.
                            _state.value = _state.value.copy(
                                isRefreshing = true,
                                isBranchSwitching = true,
                                switchingTargetBranchId = targetBranchId,
                                switchingTargetName = details,
                                generation = generation,
                                errorMessage = null,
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
                        switchingTargetBranchId = null,
                        switchingTargetName = null,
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

    /*
     * Keeps a cached operations bootstrap snapshot and refreshes it by delta while making sure
     * concurrent callers share one network request. refreshDelta checks the current session, does a
     * full refresh when nothing is cached, and returns the cached data when the generation is stale or
     * the data is recent. Otherwise it reuses or starts one flight under a mutex and awaits it. After
     * awaiting, the result is dropped if the session changed.
     */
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
        if (referenceTime > 0 && now - referenceTime < DELTA_REFRESH_COOLDOWN_MS) {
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
                    branchRevision = requestRevision,
                    request = branchRequestScope.async {
                        refreshDeltaRequest(
                            sessionApi = sessionApi,
                            generation = generationSnapshot,
                            branchRevision = requestRevision,
                            current = cachedData,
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

    /*
     * Keeps the operations bootstrap data in a process-wide state flow and refreshes it incrementally.
     * The delta refresh checks the session snapshot before and after fetching six module lists. It
     * treats access-denied modules apart from real failures, merges the fetched rows into the current
     * data, and commits only through applyIfCurrent with the caller's generation and branch revision.
     * Retail-outlet organizations go to refreshRetailDelta when accessVersion is set, or to refresh
     * otherwise. Every delta outcome except a rejected commit is sent to telemetry with its duration.
     */
    internal suspend fun refreshDeltaInternal(
        api: OptioOperationsApi,
        generation: Long,
        branchRevision: Long,
        current: OperationBootstrapDataDto,
        session: OptioCoreSessionSnapshot
    ): Result<OperationBootstrapDataDto> {
        // The identity check means any new snapshot object counts as a changed session, even if
        // its contents are equal; returning here leaves the state untouched.
        if (OptioCoreSessionStore.snapshot.value !== session) {
            return Result.failure(OptioSessionChangedException())
        }
        if (current.profile.organization.module == "RETAIL_OUTLET") {
            // Розничная точка: дельта по accessVersion; без него — полный bootstrap,
            // если эта сессия ещё не отмечена как работающая без версии.
            if (current.accessVersion != null) {
                return refreshRetailDelta(
                    api,
                    generation,
                    branchRevision,
                    current,
                    session
                )
            }
            if (unversionedRetailServerSession !== session) {
                return refresh(api, generation)
            }
        }
        // The delta window starts at the last refresh time, or at the data's generatedAt if the
        // state has never recorded one.
        val since = state.value.lastRefreshAt ?: current.generatedAt
        _state.value = _state.value.copy(
            isRefreshing = true,
            errorMessage = null
        )
        val startedAt = getPlatformTimeMillis()
        // The calls run one after another and each yields a Result, so one failure does not stop
        // the rest; balances and routes are fetched whole, with no since bound.
        val products = api.listProducts(since = since, deltaComplete = true)
        val counterparties = api.listCounterparties(since = since, deltaComplete = true)
        val balances = api.listStockBalances(includeReserved = true)
        val visits = api.listVisits(deltaComplete = true, since = since)
        val routes = api.listEmployeeRoutes(deltaComplete = true)
        val movementDocuments = api.listMovementDocuments(
            since = since,
            deltaComplete = true
        )
        // The session may have changed while the requests were suspended, so all fetched results
        // are discarded in that case.
        if (OptioCoreSessionStore.snapshot.value !== session) {
            return Result.failure(OptioSessionChangedException())
        }
        val partialModuleResults = listOf(
            BootstrapRefreshModule.Products to products,
            BootstrapRefreshModule.Counterparties to counterparties,
            BootstrapRefreshModule.StockBalances to balances,
            BootstrapRefreshModule.Visits to visits,
            BootstrapRefreshModule.Routes to routes,
            BootstrapRefreshModule.MovementDocuments to movementDocuments
        )
        // Модули, закрытые для роли, не считаются ошибкой обновления.
        val deniedModules = partialModuleResults
            .filter { (_, result) -> result.exceptionOrNull()?.isAccessDenied() == true }
            .map { (module, _) -> module }
            .toSet()
        // A failure without a message is kept as a blank entry, so it still stops the merge below.
        // Example: products fails with "timeout" and visits is denied, so
        // deniedModules is {Visits} and moduleFailures is ["timeout"].
        val moduleFailures = partialModuleResults
            .filterNot { it.first in deniedModules }
            .mapNotNull { it.second.exceptionOrNull()?.let { error -> error.message.orEmpty() } }
        if (moduleFailures.isNotEmpty()) {
            // Only the first message is reported, and a blank one is replaced by the localized
            // delta-failure text.
            val error = moduleFailures.firstOrNull().orEmpty()
                .ifBlank { OptioStrings.t(OptioStringKey.SyncDeltaFailed) }
            // The status message is written only while this generation is current, so a stale
            // refresh cannot overwrite a newer one; the failure is returned either way.
            if (isCurrentGeneration(generation)) {
                _state.value = _state.value.copy(
                    isRefreshing = false,
                    errorMessage = error
                )
            }
            MobileTelemetry.record(
                api = api,
                name = "mobile.bootstrap.refresh",
                screen = "bootstrap",
                metadata = mapOf("mode" to "delta", "status" to "failure"),
                durationMs = getPlatformTimeMillis() - startedAt
            )
            return Result.failure(IllegalStateException(error))
        }
        // Lists with ids are merged with the fetched rows, while balances and routes are replaced
        // outright; a denied module falls back to an empty list or to the current value.
        // salesOrders receives only documents whose type is SALE in any letter case.
        val merged = current.copy(
            products = mergeProductsById(current.products, products.getOrDefault(emptyList())),
            counterparties = mergeCounterpartiesById(current.counterparties, counterparties.getOrDefault(emptyList())),
            stockBalances = balances.getOrDefault(current.stockBalances),
            visits = mergeVisitsById(current.visits, visits.getOrDefault(emptyList())),
            routes = routes.getOrDefault(current.routes),
            salesOrders = mergeMovementDocumentsById(
                current.salesOrders,
                movementDocuments.getOrDefault(emptyList()).filter { it.type.equals("SALE", ignoreCase = true) }
            ),
            recentMovementDocuments = mergeMovementDocumentsById(
                current.recentMovementDocuments,
                movementDocuments.getOrDefault(emptyList())
            ),
            generatedAt = startedAt
        )
        // If the commit is rejected, the caller gets whatever data the state holds, or current
        // when that is null, and no telemetry is recorded. The next window starts when these
        // requests began, so changes made meanwhile are fetched again.
        if (!applyIfCurrent(merged, generation, branchRevision, refreshedAt = startedAt)) {
            return Result.success(_state.value.data ?: current)
        }
        // Each denied module gets the same hint text. Example: {Products, Routes} produces the
        // label list "товары, маршруты".
        if (deniedModules.isNotEmpty() && isCurrentGeneration(generation)) {
            val deniedLabels = deniedModules.joinToString(", ") { module ->
                when (module) {
                    BootstrapRefreshModule.Products -> "товары"
                    BootstrapRefreshModule.Counterparties -> "партнёры"
                    BootstrapRefreshModule.StockBalances -> "остатки"
                    BootstrapRefreshModule.Visits -> "визиты"
                    BootstrapRefreshModule.Routes -> "маршруты"
                    BootstrapRefreshModule.MovementDocuments -> "документы"
                    else -> module.title
                }
            }
            _state.value = _state.value.copy(
                moduleErrors = deniedModules.associateWith {
                    "Нет доступа для этой роли. Обратитесь к владельцу, если раздел нужен для работы."
                },
                errorMessage = "Часть данных недоступна вашей роли: $deniedLabels."
            )
        }
        // The counts are the sizes of the fetched delta lists, not of the merged totals; a denied
        // module counts as 0.
        MobileTelemetry.record(
            api = api,
            name = "mobile.bootstrap.refresh",
            screen = "bootstrap",
            metadata = mapOf(
                "mode" to "delta",
                "status" to "success",
                "products" to products.getOrDefault(emptyList()).size.toString(),
                "counterparties" to counterparties.getOrDefault(emptyList()).size.toString(),
                "visits" to visits.getOrDefault(emptyList()).size.toString()
            ),
            durationMs = getPlatformTimeMillis() - startedAt
        )
        return Result.success(merged)
    }

    /*
     * Each step that suspends on the network is followed by a check that the session snapshot and
     * generation are still current, and any change fails with OptioSessionChangedException. A delta
     * that cannot be merged safely falls back to refresh, sometimes after wiping the organization
     * cache. A merged result reaches memory through applyIfCurrent and is persisted only after that
     * succeeds.
     */
    // Retail delta refresh: fetches bootstrap data changed since the cached snapshot, checks that
    // the session and generation are still current, merges the delta into the cached data, and
    // persists the result.
    // Members used here but declared elsewhere in this object:
    //   private fun applyIfCurrent(data: OperationBootstrapDataDto, expectedGeneration: Long, expectedBranchRevision: Long, refreshedAt: Long): Boolean
    //   suspend fun refresh(api: OptioOperationsApi, expectedGeneration: Long): Result<OperationBootstrapDataDto>
    //   fun clearActiveOrganizationCache()
    //   private fun persistLocalBootstrap(data: OperationBootstrapDataDto)
    //   internal fun isCurrentGeneration(generation: Long): Boolean
    private suspend fun refreshRetailDelta(
        api: OptioOperationsApi,
        generation: Long,
        branchRevision: Long,
        current: OperationBootstrapDataDto,
        session: OptioCoreSessionSnapshot
    ): Result<OperationBootstrapDataDto> {
        // The cached snapshot's generatedAt marks the point from which changes are requested.
        val response = api.getBootstrapData(since = current.generatedAt)
        // The comparison is by reference, so any new snapshot object counts as a session change,
        // even one with equal contents.
        if (OptioCoreSessionStore.snapshot.value !== session || !isCurrentGeneration(generation)) {
            return Result.failure(OptioSessionChangedException())
        }
        // Only a 403 or an expired session wipes the organization cache; other errors fail and
        // leave the cache as it is.
        response.exceptionOrNull()?.let { error ->
            if (error.isAccessDenied() || error is OptioSessionExpiredException) clearActiveOrganizationCache()
            return Result.failure(error)
        }
        val delta = response.getOrThrow()
        // A delta for another organization is never merged.
        if (delta.profile.organization.id != session.organizationId) {
            clearActiveOrganizationCache()
            return Result.failure(OptioSessionChangedException())
        }

        // Any cached template or promotion id missing from the delta counts as removed, so these
        // lists must arrive complete. For example, cached promotions {1, 2} and delta {1} force a
        // full refresh.
        val currentTemplateIds = delta.reportBuilderTemplates.mapTo(mutableSetOf(), OperationReportBuilderTemplateDto::id)
        val currentPromotionIds = delta.promotions.mapTo(mutableSetOf(), OperationPromotionDto::id)
        val archivedProductIds = delta.products
            .filterNot { product -> product.isActive }
            .mapTo(mutableSetOf(), OperationProductDto::id)
        val anyCatalogEntityRemoved =
            current.reportBuilderTemplates.any { it.id !in currentTemplateIds } ||
                current.promotions.any { it.id !in currentPromotionIds } ||
                current.products.any { product -> product.isActive && product.id in archivedProductIds }
        // A changed access version or active branch, or removed catalog entries, invalidate the
        // delta and force a full refresh.
        if (
            delta.accessVersion != current.accessVersion ||
            delta.activeBranchId != current.activeBranchId ||
            anyCatalogEntityRemoved
        ) {
            clearActiveOrganizationCache()
            return refresh(api, activeBranchGeneration)
        }
        // Unlike the branch above, this full refresh keeps the cache and the caller's generation.
        if (delta.meta.mode != "DELTA" || delta.meta.truncatedCollections.isNotEmpty()) {
            return refresh(api, generation)
        }

        // Balances are fetched in full unless neither snapshot has any.
        val stockBalances = if (current.stockBalances.isEmpty() && delta.stockBalances.isEmpty()) {
            emptyList()
        } else {
            // The full list, inactive entries included, replaces the cached balances rather than
            // being merged with them.
            val stockResponse = api.listStockBalances(includeInactive = true)
            // A second check is needed because this call also suspends.
            if (OptioCoreSessionStore.snapshot.value !== session || !isCurrentGeneration(generation)) {
                return Result.failure(OptioSessionChangedException())
            }
            stockResponse.exceptionOrNull()?.let { error ->
                if (error.isAccessDenied() || error is OptioSessionExpiredException) clearActiveOrganizationCache()
                return Result.failure(error)
            }
            stockResponse.getOrThrow()
        }

        // Merge changed warehouses into the cached ones by id; entries from the delta win.
        val warehouses = (current.profile.warehouses + delta.profile.warehouses)
            .associateBy(OperationWarehouseDto::id)
            .values
            .toList()
        // Fields not listed here come from the delta. So its generatedAt becomes the starting
        // point of the next refresh. The warehouses above keep first-seen order: current [A1, B1]
        // and delta [B2, C2] give [A1, B2, C2].
        val updated = delta.copy(
            profile = delta.profile.copy(warehouses = warehouses),
            counterparties = mergeCounterpartiesById(current.counterparties, delta.counterparties),
            products = mergeProductsById(current.products, delta.products),
            stockBalances = stockBalances,
            visits = mergeVisitsById(current.visits, delta.visits),
            salesOrders = mergeMovementDocumentsById(current.salesOrders, delta.salesOrders),
            recentMovementDocuments = mergeMovementDocumentsById(
                current.recentMovementDocuments,
                delta.recentMovementDocuments
            )
        )
        // The data is persisted only after it has been applied in memory under the expected
        // generation and branch revision.
        if (!applyIfCurrent(updated, generation, branchRevision)) return Result.failure(OptioSessionChangedException())
        persistLocalBootstrap(updated)
        return Result.success(updated)
    }

    /**
     * Only a BackendApiException whose status code is 403 counts; any other throwable gives false.
     */
    private fun Throwable.isAccessDenied(): Boolean =
        (this as? BackendApiException)?.details?.statusCode == 403

    /*
     * Keeps the bootstrap data for the current session and organization in memory and publishes it
     * through a StateFlow, along with which modules are refreshing, when each was last refreshed, and
     * their errors. refreshModule reads the session snapshot and fetches the module's list, which it
     * merges into the current data. It commits the result only if neither
     * the session nor the branch generation changed during the fetch. clear and
     * clearActiveOrganizationCache reset the shared fields and bump the generation, so results from
     * refreshes already in progress are discarded.
     */
    suspend fun refreshModule(
        module: BootstrapRefreshModule,
        api: OptioOperationsApi = OptioOperationsApi(),
    ): Result<OperationBootstrapDataDto> {
        // Without a session snapshot the call fails at once, before any state is marked as
        // refreshing.
        val session = OptioCoreSessionStore.snapshot.value
            ?: return Result.failure(OptioSessionChangedException())
        val sessionApi = api.forSession(session)
        val generation = activeBranchGeneration
        // With no cached data, or cached data from a different organization than the active one, a
        // module refresh becomes a full refresh.
        val current = _state.value.data ?: return refresh(sessionApi)
        if (!activeOrganizationId.isNullOrBlank() && current.profile.organization.id != activeOrganizationId) {
            return refresh(sessionApi)
        }
        // Falls back from this module's last refresh, to the last refresh of anything, to the
        // data's generatedAt. For example, if Routes was never refreshed on its own but
        // lastRefreshAt is 1000, since is 1000.
        val since = _state.value.moduleLastRefreshAt[module]
            ?: _state.value.lastRefreshAt
            ?: current.generatedAt
        val startedAt = getPlatformTimeMillis()
        setModuleRefreshing(module, refreshing = true)
        val result =
            MobileTelemetry.measureResult(
                sessionApi,
                "mobile.bootstrap.module_refresh",
                area = "sync",
                metadata = mapOf("module" to module.name),
            ) {
                // Each module is fetched by its own list call and merged into the current data.
                refreshModuleResult(module, sessionApi, since, current)
            }
        // The session snapshot was replaced while the module was refreshing.
        if (OptioCoreSessionStore.snapshot.value !== session) {
            return Result.failure(OptioSessionChangedException())
        }
        val now = getPlatformTimeMillis()
        result
            .onSuccess { freshData ->
                if (!isCurrentGeneration(generation)) return@onSuccess
                // Only this module is removed, so another module's refresh that is still running
                // keeps isRefreshing true.
                val stillRefreshing = _state.value.refreshingModules - module
                activeOrganizationId = freshData.profile.organization.id
                OperationsBootstrapStore.save(freshData)
                rememberBranchWorkspace(freshData, activeWorkspaceBranchId, now)
                _state.value =
                    _state.value.copy(
                        data = freshData,
                        isRefreshing = stillRefreshing.isNotEmpty(),
                        refreshingModules = stillRefreshing,
                        moduleLastRefreshAt = _state.value.moduleLastRefreshAt + (module to startedAt),
                        moduleErrors = _state.value.moduleErrors - module,
                        lastRefreshAt = now,
                        errorMessage = null,
                    )
                // Only branch and warehouse refreshes persist the local bootstrap.
                if (module == BootstrapRefreshModule.Branches || module == BootstrapRefreshModule.Warehouses) {
                    persistLocalBootstrap(freshData)
                }
            }
            .onFailure { error ->
                if (!isCurrentGeneration(generation)) return@onFailure
                val stillRefreshing = _state.value.refreshingModules - module
                // A throwable without a message falls back to the localized sync failure text.
                // That text is recorded both per module and as the overall error.
                val message = error.message ?: OptioStrings.t(OptioStringKey.SyncDeltaFailed)
                _state.value =
                    _state.value.copy(
                        isRefreshing = stillRefreshing.isNotEmpty(),
                        refreshingModules = stillRefreshing,
                        moduleErrors = _state.value.moduleErrors + (module to message),
                        errorMessage = message,
                    )
            }
        return result
    }

    fun clear() {
        // The generation is bumped first, so any refresh started before this call fails its
        // generation check. The new empty state also carries the new generation.
        activeBranchGeneration += 1L
        unversionedRetailServerSession = null
        activeAccountId = null
        activeOrganizationId = null
        activeWorkspaceBranchId = ""
        branchCollectionRevision = 0L
        branchWorkspaces.clear()
        inFlightBootstrapRefresh = null
        inFlightDeltaRefresh = null
        _state.value = OperationsBootstrapCacheState(generation = activeBranchGeneration)
        AppOperationCoordinator.clear()
    }

    suspend fun clearLocalWorkspaceAccount(accountId: String) {
        // This delegates to the local workspace owner if one exists and does nothing otherwise.
        // The in-memory cache is not changed.
        OperationsLocalWorkspacePilotRuntime.ownerOrNull()?.logout(accountId)
    }

    fun clearActiveOrganizationCache() {
        // The active organization is preferred, then the organization of the cached data. If
        // neither is available, everything is cleared.
        val organizationId = activeOrganizationId ?: _state.value.data?.profile?.organization?.id
        if (organizationId.isNullOrBlank()) {
            clear()
            return
        }
        enterLocalAdministration(organizationId)
        OperationsBootstrapStore.clear(organizationId)
        // filter builds a separate list first, so removing from the map while iterating does not
        // touch the live keys view.
        branchWorkspaces.keys
            .filter { it.organizationId == organizationId }
            .forEach(branchWorkspaces::remove)
        // State and generation are reset only when the data shown belongs to the organization
        // being cleared.
        if (_state.value.data?.profile?.organization?.id == organizationId) {
            activeBranchGeneration += 1L
            activeWorkspaceBranchId = ""
            _state.value = OperationsBootstrapCacheState(generation = activeBranchGeneration)
        }
        activeOrganizationId = organizationId
    }

    private fun enterLocalAdministration(organizationId: String) {
        // Nothing happens without an active account. Otherwise the call is launched without
        // awaiting the Deferred it returns, so the caller continues at once.
        val accountId = activeAccountId ?: return
        if (organizationId.isBlank()) return
        branchRequestScope.async {
            OperationsLocalWorkspacePilotRuntime.ownerOrNull()?.enterAdministration(accountId, organizationId)
        }
    }

    /**
     * Starting a refresh clears that module's previous error. isRefreshing stays true while any
     * other module is still listed.
     */
    private fun setModuleRefreshing(module: BootstrapRefreshModule, refreshing: Boolean) {
        _state.value =
            _state.value.copy(
                isRefreshing =
                    refreshing ||
                        (_state.value.refreshingModules - module).isNotEmpty(),
                refreshingModules =
                    if (refreshing) _state.value.refreshingModules + module
                    else _state.value.refreshingModules - module,
                moduleErrors =
                    if (refreshing) _state.value.moduleErrors - module
                    else _state.value.moduleErrors,
            )
    }
    /**
     * Besides advancing the generation, this forgets any in-flight flights, so the next request
     * starts a new one instead of joining an old one.
     */
    private fun nextBranchGeneration(): Long {
        activeBranchGeneration += 1L
        // Drop refreshes that were started under the previous generation.
        inFlightBootstrapRefresh = null
        inFlightDeltaRefresh = null
        return activeBranchGeneration
    }

    /**
     * The workspace is timestamped with the last refresh time, or with the data's generatedAt when
     * there has been no refresh.
     */
    private fun rememberCurrentBranchWorkspace(branchId: String = activeWorkspaceBranchId) {
        val current = _state.value.data ?: return
        rememberBranchWorkspace(
            data = current,
            branchId = normalizeBranchWorkspaceId(branchId),
            updatedAt = _state.value.lastRefreshAt ?: current.generatedAt,
        )
    }

    /*
     * Keeps the process-wide operations bootstrap state in a state flow, plus snapshots of bootstrap
     * data keyed by organization and normalized branch id. A branch generation counter tags each
     * branch switch. A failed switch restores the earlier state under a new generation. A delayed background
     * refresh runs only if its generation is still current. A branch revision counter lets a remote
     * branch list that was requested before a local change be combined with the local branches instead
     * of replacing them. Local workspace persistence and switch confirmation run asynchronously on a
     * shared scope, through the pilot runtime owner when one exists.
     */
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
            if (generation != activeBranchGeneration || inFlightBootstrapRefresh?.request?.isActive == true) return@async
            kz.torvelia.core.operations.launchWorkspaceBackgroundRefresh(generation, api)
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
        switchResult: Result<OperationBranchSwitchDto>
    ) {
        logWorkspaceSwitch("WORKSPACE_SWITCH_FAILED")
        nextBranchGeneration()
        activeWorkspaceBranchId = previousWorkspaceBranchId
        // Takes the organization from the previous data when it has one, and otherwise keeps the
        // current value.
        activeOrganizationId = previousState.data?.profile?.organization?.id ?: activeOrganizationId
        _state.value = previousState.copy(
            isRefreshing = false,
            isBranchSwitching = false,
            switchingTargetName = null,
            switchingTargetBranchId = null,
            generation = activeBranchGeneration,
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
        if (getPlatformTimeMillis() - lastRefreshAt > BRANCH_CACHE_TTL_MS) return null
        return branches
    }

    internal fun logWorkspaceSwitch(marker: String) {
        // Writes the marker to standard output.
        println(marker)
    }
}

/*
 * Private list helpers that fold incoming operations data into cached lists and narrow those lists
 * by optional query arguments. Each typed merge calls mergeByStableId and then re-sorts, so
 * results stay ordered whatever order the incoming items arrive in. Every filter treats a null or
 * blank argument as no filter and returns the list unchanged.
 */

// Replaces existing items with incoming ones of the same id and appends incoming items that are new.
private inline fun <T> List<T>.mergeByStableId(
    incoming: List<T>,
    idOf: (T) -> String,
): List<T> {
    // Returns the receiver instance itself, not a copy.
    if (incoming.isEmpty()) return this
    // associateBy keeps the last incoming item for each id, so that item is the one used as a
    // replacement.
    val incomingById = incoming.associateBy(idOf)
    val existingIds = map(idOf).toSet()
    // Replacements keep the existing item's position; the callers' sort then reorders everything.
    val merged = map { item -> incomingById[idOf(item)] ?: item }
    return merged + incoming.filterNot { existingIds.contains(idOf(it)) }
}

private fun List<OperationProductDto>.mergeProductsById(incoming: List<OperationProductDto>) =
    mergeByStableId(incoming) { it.id }.sortedBy { it.name }

internal fun List<OperationBranchDto>.mergeBranchesById(incoming: List<OperationBranchDto>) =
    mergeByStableId(incoming) { it.id }.sortedBy { it.name }

private fun List<OperationCounterpartyDto>.mergeCounterpartiesById(incoming: List<OperationCounterpartyDto>) =
    mergeByStableId(incoming) { it.id }.sortedBy { it.name }

private fun List<OperationVisitDto>.mergeVisitsById(incoming: List<OperationVisitDto>) =
    mergeByStableId(incoming) { it.id }.sortedWith(compareBy({ it.planDate }, { it.counterpartyName }))

private fun List<OperationMovementDocumentDto>.mergeMovementDocumentsById(incoming: List<OperationMovementDocumentDto>): List<OperationMovementDocumentDto> {
    val merged = mergeByStableId(incoming) { it.id }
    // Newest createdAt first, cut to 100, so older documents drop out of the cache.
    return merged.sortedByDescending { it.createdAt }.take(100)
}

// The same merges called with the cached list as first argument.
@JvmName("mergeProductsByIdOf") internal fun mergeProductsById(current: List<OperationProductDto>, incoming: List<OperationProductDto>) = current.mergeProductsById(incoming)
@JvmName("mergeBranchesByIdOf") internal fun mergeBranchesById(current: List<OperationBranchDto>, incoming: List<OperationBranchDto>) = current.mergeBranchesById(incoming)
@JvmName("mergeCounterpartiesByIdOf") internal fun mergeCounterpartiesById(current: List<OperationCounterpartyDto>, incoming: List<OperationCounterpartyDto>) = current.mergeCounterpartiesById(incoming)
@JvmName("mergeVisitsByIdOf") internal fun mergeVisitsById(current: List<OperationVisitDto>, incoming: List<OperationVisitDto>) = current.mergeVisitsById(incoming)
@JvmName("mergeMovementDocumentsByIdOf") internal fun mergeMovementDocumentsById(current: List<OperationMovementDocumentDto>, incoming: List<OperationMovementDocumentDto>) =
    current.mergeMovementDocumentsById(incoming)

internal fun <T> List<T>.limitedTo(limit: Int?): List<T> {
    // A limit of 0 becomes 1 and 1000 becomes 500; a null limit returns the whole list.
    val normalized = limit?.coerceIn(1, 500) ?: return this
    return take(normalized)
}

internal fun normalizeBranchWorkspaceId(branchId: String): String {
    val value = branchId.trim()
    // Only this id is case-folded, so " Administration " becomes "administration"; other ids are
    // only trimmed.
    return if (value.equals("administration", ignoreCase = true)) "administration" else value
}

private fun List<OperationCounterpartyDto>.filterByCounterpartyRole(role: String?) =
    role?.trim()?.takeIf { it.isNotBlank() }?.let { normalized ->
        filter { it.role.equals(normalized, ignoreCase = true) }
    } ?: this

private fun List<OperationVisitDto>.filterByVisitScope(employeeUserId: String?, planDate: String?) =
    filter { visit ->
        val employeeMatches = employeeUserId?.trim()?.takeIf { it.isNotBlank() }
            ?.let { visit.employeeUserId == it } ?: true
        // The argument is trimmed, but visit.planDate must match it exactly.
        val dateMatches = planDate?.trim()?.takeIf { it.isNotBlank() }
            ?.let { visit.planDate == it } ?: true
        employeeMatches && dateMatches
    }

/**
 * A route is kept if at least one of its visits falls on the date.
 */
private fun List<OperationEmployeeRouteSummaryDto>.filterByRoutePlanDate(planDate: String?) =
    planDate?.trim()?.takeIf { it.isNotBlank() }?.let { normalized ->
        filter { route -> route.visits.any { it.planDate == normalized } }
    } ?: this

internal fun List<OperationMovementDocumentDto>.filterByDocumentType(type: String?) =
    type?.trim()?.takeIf { it.isNotBlank() }?.let { normalized ->
        filter { it.type.equals(normalized, ignoreCase = true) }
    } ?: this
