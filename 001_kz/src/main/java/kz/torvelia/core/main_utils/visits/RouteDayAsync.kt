/*
 * Suspending extension fetching the field route day, returning the API's Result unchanged.
 */
package kz.torvelia.core.main_utils.visits

import kz.torvelia.core.operations.OperationRouteDayDto
import kz.torvelia.core.operations.OptioOperationsApi

suspend fun OptioOperationsApi.routeDayAsync(): Result<OperationRouteDayDto> =
    getFieldRouteDay()
