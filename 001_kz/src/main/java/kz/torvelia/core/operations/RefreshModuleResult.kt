/*
 * Refreshes one bootstrap module by calling the matching sessionApi list method with forceRefresh.
 * On success, it copies current with that module's data merged or replaced and updatedAtMillis set
 * to platformTimeMillis. Delta modules pass since as updatedSince and merge by id, while the
 * others replace the whole list. A failed call returns its failure through map and leaves current
 * untouched.
 */
package kz.torvelia.core.operations

import kz.torvelia.core.platformTimeMillis

internal suspend fun refreshModuleResult(
    module: BootstrapRefreshModule,
    sessionApi: OptioOperationsApi,
    since: Long,
    current: OperationBootstrapDataDto,
): Result<OperationBootstrapDataDto> = when (module) {
    // Branches come through the cache's loader instead of sessionApi and are stored inside
    // profile, like warehouses.
    BootstrapRefreshModule.Branches ->
        OperationsBootstrapCache.loadBranches(sessionApi)
            .map { branches ->
                current.copy(profile = current.profile.copy(branches = branches), generatedAt = platformTimeMillis)
            }
    BootstrapRefreshModule.Warehouses ->
        sessionApi.listWarehouses(forceRefresh = true)
            .map { warehouses ->
                current.copy(profile = current.profile.copy(warehouses = warehouses), generatedAt = platformTimeMillis)
            }
    // Products, counterparties and visits fetch only changes after since and merge them into the
    // existing lists by id.
    BootstrapRefreshModule.Products ->
        sessionApi.listProducts(forceRefresh = true, updatedSince = since)
            .map { delta ->
                current.copy(products = mergeProductsById(current.products, delta), generatedAt = platformTimeMillis)
            }
    BootstrapRefreshModule.Counterparties ->
        sessionApi.listCounterparties(forceRefresh = true, updatedSince = since)
            .map { delta ->
                current.copy(counterparties = mergeCounterpartiesById(current.counterparties, delta), generatedAt = platformTimeMillis)
            }
    // Stock balances and routes take no updatedSince, so the fetched list replaces the current one
    // entirely.
    BootstrapRefreshModule.StockBalances ->
        sessionApi.listStockBalances(forceRefresh = true)
            .map { balances ->
                current.copy(stockBalances = balances, generatedAt = platformTimeMillis)
            }
    BootstrapRefreshModule.Visits ->
        sessionApi.listVisits(forceRefresh = true, updatedSince = since)
            .map { visits ->
                current.copy(visits = mergeVisitsById(current.visits, visits), generatedAt = platformTimeMillis)
            }
    BootstrapRefreshModule.Routes ->
        sessionApi.listEmployeeRoutes(forceRefresh = true)
            .map { routes ->
                current.copy(routes = routes, generatedAt = platformTimeMillis)
            }
    // Every recent document goes into recentMovementDocuments, and only those typed SALE in any
    // letter case also merge into salesOrders, so one fetch updates both lists.
    BootstrapRefreshModule.MovementDocuments ->
        sessionApi.listMovementDocuments(forceRefresh = true, updatedSince = since)
            .map { recent ->
                current.copy(
                    // Sale documents are also merged into the sales orders list
                    salesOrders = mergeMovementDocumentsById(
                        current.salesOrders,
                        recent.filter { it.type.equals("SALE", ignoreCase = true) },
                    ),
                    recentMovementDocuments = mergeMovementDocumentsById(current.recentMovementDocuments, recent),
                    generatedAt = platformTimeMillis,
                )
            }
}
