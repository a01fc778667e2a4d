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
    val counterparties = async { api.loadCounterparties() }
    val employees = async { api.loadEmployees() }
    val stock = async { api.loadStock(storeId = null) }
    val visits = async { api.loadVisits() }
    val routes = async { api.loadRoutes() }
    val routeReadiness = async { api.loadRouteReadiness() }
    val supervisorPlanFact = async { api.loadSupervisorPlanFact() }
    val routeDay = async { api.loadRouteDay() }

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
