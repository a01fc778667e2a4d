/*
 * Refreshes all visit reference data at once: eight independent API loads run concurrently in one
 * coroutine scope, and their results are bundled into a single VisitReferenceRefreshResult.
 */
package kz.torvelia.core.main_utils.visits

import kz.torvelia.core.operations.OptioOperationsApi
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

internal suspend fun reloadVisitReferences(
    api: OptioOperationsApi,
): VisitReferenceRefreshResult = coroutineScope {
    // Every async starts before any await, so the loads overlap and the total time tracks the
    // slowest one; if one fails, coroutineScope cancels the rest and rethrows.
    val counterparties = async { api.counterpartiesAsync() }
    val employees = async { api.employeesAsync() }
    val stock = async { api.stockAsync() }
    val visits = async { api.visitsAsync() }
    val routes = async { api.routesAsync() }
    val routeReadiness = async { api.routeReadinessAsync() }
    val supervisorPlanFact = async { api.supervisorPlanFactAsync() }
    val routeDay = async { api.routeDayAsync() }

    VisitReferenceRefreshResult(
        counterparties = counterparties.await(),
        employees = employees.await(),
        stock = stock.await(),
        visits = visits.await(),
        routes = routes.await(),
        routeReadiness = routeReadiness.await(),
        supervisorPlanFact = supervisorPlanFact.await(),
        routeDay = routeDay.await(),
    )
}
