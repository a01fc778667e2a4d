/*
 * Suspending extension fetching the route readiness summary with no arguments, returning the API's
 * Result unchanged.
 */
package kz.torvelia.core.main_utils.visits

import kz.torvelia.core.operations.OperationRouteReadinessSummaryDto
import kz.torvelia.core.operations.OptioOperationsApi

suspend fun OptioOperationsApi.routeReadinessAsync(): Result<OperationRouteReadinessSummaryDto> =
    getRouteReadinessSummary()
