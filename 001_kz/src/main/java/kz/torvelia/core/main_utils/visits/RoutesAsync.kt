/*
 * Suspending extension listing employee route summaries with no arguments, returning the API's
 * Result unchanged.
 */
package kz.torvelia.core.main_utils.visits

import kz.torvelia.core.operations.OperationEmployeeRouteSummaryDto
import kz.torvelia.core.operations.OptioOperationsApi

suspend fun OptioOperationsApi.routesAsync(): Result<List<OperationEmployeeRouteSummaryDto>> =
    listEmployeeRoutes()
