/*
 * Fetches employee route summaries for one date, returning the API's Result unchanged.
 */
package kz.torvelia.core.main_utils.main

import kz.torvelia.core.operations.OperationEmployeeRouteSummaryDto
import kz.torvelia.core.operations.OptioOperationsApi

/** Маршруты сотрудников на `today`. */
suspend fun loadRoutesCall(api: OptioOperationsApi, today: String): Result<List<OperationEmployeeRouteSummaryDto>> {
    // The date string is forwarded without any format check.
    return api.listEmployeeRoutes(date = today)
}
