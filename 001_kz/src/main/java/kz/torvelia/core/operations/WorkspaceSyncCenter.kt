/*
 * Runs a workspace sync that refreshes bootstrap data through OperationsBootstrapCache and
 * publishes per-resource progress as a StateFlow for observers. A mutex serialises calls to sync,
 * so only one run writes the shared state at a time. With no cached data, one full refresh is done
 * and its result is replayed as staged progress. Otherwise each resource is refreshed module by
 * module in a fixed order, stopping at the first failure. Every emission replaces the whole
 * WorkspaceSyncState value, so observers always see complete snapshots.
 */
package kz.torvelia.core.operations

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kz.torvelia.core.getPlatformTimeMillis

object WorkspaceSyncCenter {
    /**
     * Pause between visible progress steps, used after each module refresh and between replayed
     * steps, so every step lengthens a run by this many milliseconds.
     */
    private const val PROGRESS_STEP_DELAY_MS = 110L

    /**
     * Held for the whole of sync, so a second caller suspends until the running sync returns and
     * then starts its own run from the beginning.
     */
    private val mutex = Mutex()
    /**
     * Starts with every resource in its default state; each emission replaces this value
     * wholesale.
     */
    private val _state = MutableStateFlow(
        WorkspaceSyncState(resources = defaultResources()),
    )

    val state: StateFlow<WorkspaceSyncState> = _state.asStateFlow()

    /**
     * One entry per WorkspaceSyncResource in enum declaration order with default fields; sync
     * starts every run from this list, so counts and messages from an earlier run are cleared.
     */
    fun defaultResources(): List<WorkspaceSyncResourceState> {
        return WorkspaceSyncResource.entries.map { resource ->
            WorkspaceSyncResourceState(resource = resource)
        }
    }

    /**
     * Returns the bootstrap data on success, or the first error met.
     */
    suspend fun sync(
        api: OptioOperationsApi = OptioOperationsApi(),
        scopeLabel: String = "Все филиалы",
        branchId: String? = null,
    ): Result<OperationBootstrapDataDto> = mutex.withLock {
        val startedAt = getPlatformTimeMillis()
        var resources = defaultResources()
        // This snapshot decides which of the two paths runs; it is then overwritten after each
        // successful module, so the Modules step and the final result use the newest data.
        var latestData = OperationsBootstrapCache.state.value.data

        // Publishes a snapshot carrying this run's label, branch and start time; finishedAt stays
        // null while the run is in progress.
        fun emit(
            resourcesToEmit: List<WorkspaceSyncResourceState>,
            isRunning: Boolean = true,
            finishedAt: Long? = null,
        ) {
            _state.value = WorkspaceSyncState(
                isRunning = isRunning,
                scopeLabel = scopeLabel,
                branchId = branchId,
                startedAt = startedAt,
                finishedAt = finishedAt,
                resources = resourcesToEmit,
            )
        }

        // Updates a single resource entry and publishes the running state.
        fun updateResource(
            resource: WorkspaceSyncResource,
            status: WorkspaceSyncResourceStatus,
            data: OperationBootstrapDataDto? = latestData,
            message: String? = null,
            updatedAt: Long? = null,
        ) {
            // Builds a new list instead of mutating, so snapshots already emitted keep their
            // values.
            resources = resources.map { item ->
                if (item.resource != resource) {
                    item
                } else {
                    // Count is filled only for Synced; Syncing and Failed clear it to null. The
                    // data default reads latestData at call time, so it reflects the latest
                    // refresh.
                    item.copy(
                        status = status,
                        count = if (status == WorkspaceSyncResourceStatus.Synced) data?.let { countFor(it, resource) } else null,
                        message = message,
                        updatedAt = updatedAt,
                    )
                }
            }
            emit(resources)
        }

        // Publishes the cleared list with isRunning true before any network work, so observers see
        // the run start at once.
        emit(resources)

        // Cold path: no cached data, so a single full refresh loads everything, with only Branches
        // shown as Syncing meanwhile.
        if (latestData == null) {
            updateResource(WorkspaceSyncResource.Branches, WorkspaceSyncResourceStatus.Syncing)

            val refreshed = OperationsBootstrapCache.refresh(api)
            val finishedAt = getPlatformTimeMillis()
            // The return inside this lambda leaves withLock, so the lines after it run only on
            // success.
            refreshed.onFailure { error ->
                emitFailure(error, scopeLabel, branchId, startedAt, finishedAt)
                return@withLock Result.failure(error)
            }
            val data = refreshed.getOrThrow()
            latestData = data
            // The refresh has already finished; this replays staged progress from its counts, all
            // stamped with the same finishedAt.
            emitSyncedProgress(syncedResources(data, finishedAt), scopeLabel, branchId, startedAt, finishedAt)
            return@withLock Result.success(data)
        }

        // Fixed order of the warm path; Modules has no module of its own and reuses data already
        // held.
        val sequence = listOf(
            WorkspaceSyncResource.Branches to BootstrapRefreshModule.Branches,
            WorkspaceSyncResource.Modules to null,
            WorkspaceSyncResource.Warehouses to BootstrapRefreshModule.Warehouses,
            WorkspaceSyncResource.Products to BootstrapRefreshModule.Products,
            WorkspaceSyncResource.Counterparties to BootstrapRefreshModule.Counterparties,
            WorkspaceSyncResource.StockBalances to BootstrapRefreshModule.StockBalances,
            WorkspaceSyncResource.MovementDocuments to BootstrapRefreshModule.MovementDocuments,
        )

        sequence.forEach { (resource, module) ->
            updateResource(resource, WorkspaceSyncResourceStatus.Syncing)

            // For Modules, latestData is used first, then the cache; the failure is reached only
            // if both are null.
            val result = if (module == null) {
                latestData?.let { Result.success(it) }
                    ?: OperationsBootstrapCache.state.value.data?.let { Result.success(it) }
                    ?: Result.failure(IllegalStateException("Нет локальных данных workspace"))
            } else {
                OperationsBootstrapCache.refreshModule(module = module, api = api)
            }
            // The first failure ends the run: this resource becomes Failed with the error message,
            // earlier ones stay Synced and later ones keep their default entries.
            result.onFailure { error ->
                val finishedAt = getPlatformTimeMillis()
                updateResource(
                    resource = resource,
                    status = WorkspaceSyncResourceStatus.Failed,
                    message = error.message ?: "Не удалось синхронизировать",
                    updatedAt = finishedAt,
                )
                // Republishes the same list with isRunning false and a finish time so observers
                // see the run end.
                emit(resources, isRunning = false, finishedAt = finishedAt)
                return@withLock Result.failure(error)
            }
            val data = result.getOrThrow()
            latestData = data
            updateResource(
                resource = resource,
                status = WorkspaceSyncResourceStatus.Synced,
                data = data,
                updatedAt = getPlatformTimeMillis(),
            )
            // Also runs after the last resource, adding one step before the final emit.
            delay(PROGRESS_STEP_DELAY_MS)
        }

        val finishedAt = getPlatformTimeMillis()
        emit(resources, isRunning = false, finishedAt = finishedAt)
        // latestData holds the last module's result here; the fallback chain matches the Modules
        // step.
        latestData?.let { Result.success(it) }
            ?: OperationsBootstrapCache.state.value.data?.let { Result.success(it) }
            ?: Result.failure(IllegalStateException("Нет локальных данных workspace"))
    }

    /**
     * Builds a list where only the given resource is Syncing and every other one is Pending, with
     * default counts and times.
     */
    private fun activeResources(active: WorkspaceSyncResource): List<WorkspaceSyncResourceState> =
        WorkspaceSyncResource.entries.map { resource ->
            WorkspaceSyncResourceState(
                resource = resource,
                status = if (resource == active) {
                    WorkspaceSyncResourceStatus.Syncing
                } else {
                    WorkspaceSyncResourceStatus.Pending
                },
            )
        }

    /**
     * Marks every resource Failed with the same message and time, not just the one in progress,
     * since the cold path loads all of them in one call.
     */
    private fun emitFailure(
        error: Throwable,
        scopeLabel: String,
        branchId: String?,
        startedAt: Long,
        finishedAt: Long,
    ) {
        _state.value = WorkspaceSyncState(
            isRunning = false,
            scopeLabel = scopeLabel,
            branchId = branchId,
            startedAt = startedAt,
            finishedAt = finishedAt,
            resources = WorkspaceSyncResource.entries.map { resource ->
                WorkspaceSyncResourceState(
                    resource = resource,
                    status = WorkspaceSyncResourceStatus.Failed,
                    message = error.message ?: "Не удалось синхронизировать",
                    updatedAt = finishedAt,
                )
            },
        )
    }

    /**
     * At step index, entries up to index show their final state, index + 1 shows Syncing and the
     * rest Pending, with counts and times cleared. With seven resources, step 0 shows Branches
     * done, Modules syncing and five pending; six delays of 110 ms give about 660 ms before the
     * final snapshot.
     */
    private suspend fun emitSyncedProgress(
        resources: List<WorkspaceSyncResourceState>,
        scopeLabel: String,
        branchId: String?,
        startedAt: Long,
        finishedAt: Long,
    ) {
        resources.indices.forEach { index ->
            val preview = resources.mapIndexed { itemIndex, item ->
                when {
                    itemIndex <= index -> item
                    itemIndex == index + 1 -> item.copy(status = WorkspaceSyncResourceStatus.Syncing, count = null, updatedAt = null)
                    else -> item.copy(status = WorkspaceSyncResourceStatus.Pending, count = null, updatedAt = null)
                }
            }
            _state.value = WorkspaceSyncState(
                isRunning = true,
                scopeLabel = scopeLabel,
                branchId = branchId,
                startedAt = startedAt,
                resources = preview,
            )
            // No delay after the last preview, which already equals resources; the closing emit
            // only adds isRunning false and finishedAt.
            if (index < resources.lastIndex) {
                delay(PROGRESS_STEP_DELAY_MS)
            }
        }
        _state.value = WorkspaceSyncState(
            isRunning = false,
            scopeLabel = scopeLabel,
            branchId = branchId,
            startedAt = startedAt,
            finishedAt = finishedAt,
            resources = resources,
        )
    }

    /**
     * All seven entries are Synced with one timestamp; list order decides the order
     * emitSyncedProgress reveals them in.
     */
    private fun syncedResources(
        data: OperationBootstrapDataDto,
        updatedAt: Long,
    ): List<WorkspaceSyncResourceState> = buildList {
        add(WorkspaceSyncResourceState(WorkspaceSyncResource.Branches, WorkspaceSyncResourceStatus.Synced, data.profile.branches.size, updatedAt = updatedAt))
        add(WorkspaceSyncResourceState(WorkspaceSyncResource.Modules, WorkspaceSyncResourceStatus.Synced, data.modules.size, updatedAt = updatedAt))
        add(WorkspaceSyncResourceState(WorkspaceSyncResource.Warehouses, WorkspaceSyncResourceStatus.Synced, data.profile.warehouses.size, updatedAt = updatedAt))
        add(WorkspaceSyncResourceState(WorkspaceSyncResource.Products, WorkspaceSyncResourceStatus.Synced, data.products.size, updatedAt = updatedAt))
        add(WorkspaceSyncResourceState(WorkspaceSyncResource.Counterparties, WorkspaceSyncResourceStatus.Synced, data.counterparties.size, updatedAt = updatedAt))
        add(WorkspaceSyncResourceState(WorkspaceSyncResource.StockBalances, WorkspaceSyncResourceStatus.Synced, data.stockBalances.size, updatedAt = updatedAt))
        // Sums recent movement documents and sales orders, so 5 documents and 3 orders give a
        // count of 8; countFor uses the same sum.
        add(WorkspaceSyncResourceState(WorkspaceSyncResource.MovementDocuments, WorkspaceSyncResourceStatus.Synced, data.recentMovementDocuments.size + data.salesOrders.size, updatedAt = updatedAt))
    }

    /**
     * Per-resource count for the warm path; it must match syncedResources so both paths report
     * equal counts for the same data.
     */
    private fun countFor(data: OperationBootstrapDataDto, resource: WorkspaceSyncResource): Int = when (resource) {
        WorkspaceSyncResource.Branches -> data.profile.branches.size
        WorkspaceSyncResource.Modules -> data.modules.size
        WorkspaceSyncResource.Warehouses -> data.profile.warehouses.size
        WorkspaceSyncResource.Products -> data.products.size
        WorkspaceSyncResource.Counterparties -> data.counterparties.size
        WorkspaceSyncResource.StockBalances -> data.stockBalances.size
        WorkspaceSyncResource.MovementDocuments -> data.recentMovementDocuments.size + data.salesOrders.size
    }
}
