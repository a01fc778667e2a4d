/*
 * Keeps the bootstrap data for the current session and organization in memory and publishes it
 * through a StateFlow, along with which modules are refreshing, when each was last refreshed, and
 * their errors. refreshModule reads the session snapshot and fetches either a full bootstrap or a
 * delta that it merges with fresh branch or warehouse lists. It commits the result only if neither
 * the session nor the branch generation changed during the fetch. clear and
 * clearActiveOrganizationCache reset the shared fields and bump the generation, so results from
 * refreshes already in progress are discarded.
 */
package kz.torvelia.core.operations

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kz.torvelia.core.getPlatformTimeMillis
import kz.torvelia.core.i18n.OptioStringKey
import kz.torvelia.core.i18n.OptioStrings

object OperationsBootstrapCache {
    private var unversionedRetailServerSession: OptioCoreSessionSnapshot? = null

    private var activeAccountId: String? = null
    private var activeOrganizationId: String? = null
    private var activeWorkspaceBranchId: String = ""
    /**
     * Incremented by clear, by clearActiveOrganizationCache when the shown organization is wiped,
     * and by nextBranchGeneration. A refresh captures it at the start and checks it with
     * isCurrentGeneration before touching state.
     */
    private var activeBranchGeneration: Long = 0L
    private var branchCollectionRevision: Long = 0L
    /**
     * SupervisorJob means one failed child launched here does not cancel the others. Work runs on
     * Dispatchers.Default.
     */
    private val branchRequestScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private var inFlightBootstrapRefresh: BootstrapRefreshFlight? = null
    private var inFlightDeltaRefresh: BootstrapRefreshFlight? = null
    /**
     * Insertion-ordered and keyed by WorkspaceCacheKey. Organization cleanup removes entries by
     * the key's organizationId.
     */
    private val branchWorkspaces = linkedMapOf<WorkspaceCacheKey, BranchWorkspaceSnapshot>()
    private val _state = MutableStateFlow(OperationsBootstrapCacheState())
    val state: StateFlow<OperationsBootstrapCacheState> = _state.asStateFlow()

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
        // data's generatedAt. For example, if Taxes was never refreshed on its own but
        // lastRefreshAt is 1000, since is 1000.
        val since = _state.value.moduleLastRefreshAt[module]
            ?: _state.value.lastRefreshAt
            ?: current.generatedAt
        setModuleRefreshing(module, refreshing = true)
        val result =
            MobileTelemetry.measureResult(
                sessionApi,
                "mobile.bootstrap.module_refresh",
                category = "sync",
                attributes = mapOf("module" to module.name),
            ) {
                val updated =
                    when (module) {
                        // These modules always refetch the whole bootstrap, so since is not used
                        // for them.
                        BootstrapRefreshModule.Permissions,
                        BootstrapRefreshModule.Zones,
                        BootstrapRefreshModule.NumberSeries,
                        BootstrapRefreshModule.Taxes,
                        BootstrapRefreshModule.Units,
                        -> sessionApi.getOperationBootstrap().getOrThrow()
                        // Branches and Warehouses take a delta since the computed time, then
                        // overwrite the branch and warehouse lists in the delta copy.
                        BootstrapRefreshModule.Branches,
                        BootstrapRefreshModule.Warehouses,
                        -> refreshDeltaInternal(since).map { delta ->
                            val freshBranches =
                                if (module == BootstrapRefreshModule.Branches) {
                                    sessionApi.getRetailBranches().getOrThrow().branches
                                } else {
                                    current.branches
                                }
                            val freshWarehouses =
                                when {
                                    // Without the warehouse database the delta's warehouses are
                                    // used. A Warehouses refresh fetches the catalog. Otherwise,
                                    // the delta is used only when the factory database is
                                    // available. For example, Branches with warehouse=true and
                                    // factory=false keeps current.warehouses.
                                    !current.warehouseDatabaseAvailable -> delta.warehouses
                                    module == BootstrapRefreshModule.Warehouses ->
                                        sessionApi.getRetailWarehouseCatalog().getOrThrow().warehouses
                                    current.factoryDatabaseAvailable -> delta.warehouses
                                    else -> current.warehouses
                                }
                            delta.copy(
                                warehouses = freshWarehouses,
                                branches = freshBranches,
                            )
                        }.getOrThrow()
                    }
                updated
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
                        moduleLastRefreshAt = _state.value.moduleLastRefreshAt + (module to now),
                        moduleErrors = _state.value.moduleErrors - module,
                        lastRefreshAt = now,
                        error = null,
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
                        error = message,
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
            OperationsLocalWorkspacePilotRuntime.ownerOrNull()?.enterLocalAdministration(accountId, organizationId)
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

}
