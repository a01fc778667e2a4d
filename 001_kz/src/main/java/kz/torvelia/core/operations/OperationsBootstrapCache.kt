/*
 * Keeps the operations bootstrap data for the active account and organization in memory and
 * publishes it through `state`. Every organization switch bumps `activeBranchGeneration`, and
 * `restoreLocalWorkspace` reads that counter before it suspends and again after, so a restore that
 * finishes for a context that has since been replaced is dropped. The upsert methods merge
 * entities into the current data, save the result through `OperationsBootstrapStore`, and then
 * publish a copied state that stamps and clears only their own module.
 */
package kz.torvelia.core.operations

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kz.torvelia.core.getPlatformTimeMillis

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
            // `lastSuccessfulSyncAt` null and `moduleLastRefreshAt` empty.
            val persistedBootstrapAt = cached.generatedAt.takeIf { it > 0L }
            OperationsBootstrapCacheState(
                data = cached,
                generation = activeBranchGeneration,
                lastSuccessfulSyncAt = persistedBootstrapAt,
                lastSyncError = null,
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
            lastSuccessfulSyncAt = now,
            lastSyncError = null,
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
            lastSuccessfulSyncAt = now,
            lastSyncError = null,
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
            lastSuccessfulSyncAt = now,
            lastSyncError = null,
            moduleLastRefreshAt = mapOf(
                BootstrapRefreshModule.Branches to now,
                BootstrapRefreshModule.Warehouses to now,
            ),
        )
        return true
    }

}
