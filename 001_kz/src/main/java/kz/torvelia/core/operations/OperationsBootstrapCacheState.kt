/*
 * Immutable snapshot of the operations bootstrap cache: the loaded data, refresh and branch-switch
 * progress, per-module progress and error flags, and convenience lists derived from the data.
 */
package kz.torvelia.core.operations

data class OperationsBootstrapCacheState(
    val data: OperationBootstrapDataDto? = null,
    val isRefreshing: Boolean = false,
    val isBranchSwitching: Boolean = false,
    val switchingTargetBranchId: String? = null,
    val switchingTargetName: String? = null,
    val generation: Long = 0,
    val lastRefreshAt: Long? = null,
    val errorMessage: String? = null,
    val refreshingModules: Set<BootstrapRefreshModule> = emptySet(),
    val moduleLastRefreshAt: Map<BootstrapRefreshModule, Long> = emptyMap(),
    val moduleErrors: Map<BootstrapRefreshModule, String> = emptyMap(),
) {
    /**
     * These are set once when the instance is built, not recomputed by getters, so each copy()
     * derives them again. Every list is empty while data is null.
     */
    val hasData: Boolean = data != null
    val products: List<OperationProductDto> = data?.products.orEmpty()
    val stockBalances: List<OperationStockBalanceDto> = data?.stockBalances.orEmpty()
    val counterparties: List<OperationCounterpartyDto> = data?.counterparties.orEmpty()
    /**
     * Warehouses are read from the profile, not from the top level of the data.
     */
    val warehouses: List<OperationWarehouseDto> = data?.profile?.warehouses.orEmpty()
    val salesOrders: List<OperationMovementDocumentDto> = data?.salesOrders.orEmpty()
    val visits: List<OperationVisitDto> = data?.visits.orEmpty()
    val routes: List<OperationEmployeeRouteSummaryDto> = data?.routes.orEmpty()
}
