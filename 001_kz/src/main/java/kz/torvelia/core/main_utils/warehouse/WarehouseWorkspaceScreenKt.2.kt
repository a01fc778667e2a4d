/*
 * Builds a WarehouseWorkspaceState from eight OptioOperationsApi loaders that each return a
 * Result, so request failures arrive as values to inspect rather than as thrown exceptions.
 */
package kz.torvelia.core.main_utils.warehouse

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kz.torvelia.core.operations.OptioOperationsApi

// Starts every warehouse data request concurrently, waits for each result in turn,
// and assembles the combined workspace state. Failed document requests fall back to
// empty lists; the first warehouse or balance failure message becomes the load error.
suspend fun loadWarehouseWorkspace(api: OptioOperationsApi): WarehouseWorkspaceState = coroutineScope {
    // Each loader starts at once in this coroutineScope; an exception thrown by a loader rather
    // than wrapped in its Result would cancel the siblings and propagate from the whole call.
    val warehousesDeferred = async { loadWarehouses(api) }
    val balancesDeferred = async { loadBalances(api) }
    val goodsInDeferred = async { loadGoodsIn(api) }
    val returnsInDeferred = async { loadReturnsIn(api) }
    val returnsOutDeferred = async { loadReturnsOut(api) }
    val writeOffsDeferred = async { loadWriteOffs(api) }
    val inventoryDeferred = async { loadInventory(api) }
    val initialBalancesDeferred = async { loadInitialBalances(api) }

    // Awaiting in a fixed order does not serialize the requests, so total time is that of the
    // slowest one.
    val warehousesResult = warehousesDeferred.await()
    val balancesResult = balancesDeferred.await()
    val goodsInResult = goodsInDeferred.await()
    val returnsInResult = returnsInDeferred.await()
    val returnsOutResult = returnsOutDeferred.await()
    val writeOffsResult = writeOffsDeferred.await()
    val inventoryResult = inventoryDeferred.await()
    val initialBalancesResult = initialBalancesDeferred.await()

    val documentsByType = mapOf(
        "GOODS_IN" to goodsInResult.getOrElse { emptyList() },
        "RETURNS" to returnsInResult.getOrElse { emptyList() } + returnsOutResult.getOrElse { emptyList() },
        "WRITE_OFF" to writeOffsResult.getOrElse { emptyList() },
        "INVENTORY" to inventoryResult.getOrElse { emptyList() },
        "INITIAL_BALANCE" to initialBalancesResult.getOrElse { emptyList() }
    )
    // Warehouses precede balances, so their message wins when both fail; a failure with a null
    // message is dropped, leaving loadError null.
    val loadError = listOf(warehousesResult, balancesResult)
        .mapNotNull { it.exceptionOrNull()?.message }
        .firstOrNull()

    // Arguments are positional and must follow the constructor's parameter order.
    WarehouseWorkspaceState(
        warehousesResult.getOrElse { emptyList() },
        balancesResult.getOrElse { emptyList() },
        documentsByType,
        false,
        loadError
    )
}
