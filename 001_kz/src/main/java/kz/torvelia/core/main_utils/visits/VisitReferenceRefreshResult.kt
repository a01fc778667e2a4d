/*
 * Bundles the outcome of refreshing each visit reference set in separate Results, so one failed
 * load leaves the others usable; routeDay may succeed with null.
 */
package kz.torvelia.core.main_utils.visits

import kotlin.Result

internal data class VisitReferenceRefreshResult(
    val counterparties: Result<List<VisitCounterpartyDto>>,
    val employees: Result<List<VisitEmployeeDto>>,
    val stock: Result<List<VisitStockDto>>,
    val visits: Result<List<VisitDto>>,
    val routes: Result<List<VisitRouteDto>>,
    val routeReadiness: Result<List<VisitRouteReadinessDto>>,
    val supervisorPlanFact: Result<List<SupervisorPlanFactDto>>,
    val routeDay: Result<VisitRouteDayDto?>,
)
