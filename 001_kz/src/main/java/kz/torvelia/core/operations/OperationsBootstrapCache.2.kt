/*
 * Keeps one process-wide snapshot of operations bootstrap data in a StateFlow and answers local
 * lookups from it while it is fresh. Branch switches run under a mutex. The outgoing branch is
 * remembered, a new generation is issued, and the state is swapped to a cached workspace or marked
 * loading. Only after that is refresh called with the generation. Every read helper goes through
 * currentDataIfFresh, so a stale, missing or empty snapshot yields null instead of old lists.
 */
package kz.torvelia.core.operations

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kz.torvelia.core.getPlatformTimeMillis

internal object OperationsBootstrapCache {
  private val refreshMutex = Mutex()
  private val branchSwitchMutex = Mutex()
  private var activeOrganizationId: String? = null
  private var activeWorkspaceBranchId: String = ""
  /**
   * Generation passed to refresh when the requested branch is already active and no data is held.
   */
  private var activeBranchGeneration: Long = 0L
  private val _state = MutableStateFlow(OperationsBootstrapCacheState())
  val state: StateFlow<OperationsBootstrapCacheState> = _state.asStateFlow()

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
            loading = true,
            generation = nextGeneration,
            branchName = null,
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

  fun currentDataIfFresh(maxAgeMs: Long = 5 * 60 * 1000L): OperationBootstrapDataDto? {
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
      .sortedByDescending { it.createdAt.ifBlank { it.documentDate } }
      .takeIf { it.isNotEmpty() }
      ?.limitedTo(limit)
  }

  fun isFresh(maxAgeMs: Long = 5 * 60 * 1000L): Boolean =
    currentDataIfFresh(maxAgeMs) != null
}

/**
 * generation ties a snapshot to the branch switch that produced it.
 */
data class OperationsBootstrapCacheState(
  val data: OperationBootstrapDataDto? = null,
  val loading: Boolean = false,
  val refreshing: Boolean = false,
  val error: String? = null,
  val lastRefreshAt: Long? = null,
  val generation: Long = 0L,
  val branchId: String? = null,
  val branchName: String? = null,
  val warehouseOptions: List<OperationBranchOption> = emptyList(),
  val permissionOptions: List<OperationBranchOption> = emptyList(),
  val debugSlowLog: List<String> = emptyList(),
)
