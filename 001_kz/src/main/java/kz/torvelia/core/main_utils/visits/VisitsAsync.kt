/*
 * Suspending extension listing visits with a fixed limit of 500, returning the API's Result
 * unchanged.
 */
package kz.torvelia.core.main_utils.visits

import kz.torvelia.core.operations.OperationVisitDto
import kz.torvelia.core.operations.OptioOperationsApi

suspend fun OptioOperationsApi.visitsAsync(): Result<List<OperationVisitDto>> =
    listVisits(limit = 500)
