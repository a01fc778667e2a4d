/*
 * Bundles the outcome of refreshing each visit reference set in separate Results, so one failed
 * load leaves the others usable; routeDay may succeed with null.
 */
package kz.torvelia.core.main_utils.visits

import kotlin.Result
import kz.torvelia.core.operations.OperationCounterpartyDto
import kz.torvelia.core.operations.OperationEmployeeRouteSummaryDto
import kz.torvelia.core.operations.OperationRouteDayDto
import kz.torvelia.core.operations.OperationRouteReadinessSummaryDto
import kz.torvelia.core.operations.OperationStockBalanceDto
import kz.torvelia.core.operations.OperationSupervisorRoutePlanFactDto
import kz.torvelia.core.operations.OperationUserDto
import kz.torvelia.core.operations.OperationVisitDto

internal data class VisitReferenceRefreshResult(
    val counterparties: Result<List<OperationCounterpartyDto>>,
    val employees: Result<List<OperationUserDto>>,
    val stock: Result<List<OperationStockBalanceDto>>,
    val visits: Result<List<OperationVisitDto>>,
    val routes: Result<List<OperationEmployeeRouteSummaryDto>>,
    val routeReadiness: Result<OperationRouteReadinessSummaryDto>,
    val supervisorPlanFact: Result<OperationSupervisorRoutePlanFactDto>,
    val routeDay: Result<OperationRouteDayDto?>,
)
