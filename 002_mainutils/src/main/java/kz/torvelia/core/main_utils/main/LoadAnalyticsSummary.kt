package kz.torvelia.core.main_utils.main

import kz.torvelia.core.operations.OperationAnalyticsSummaryDto
import kz.torvelia.core.operations.OptioOperationsApi

/**
 * Агрегированное summary для KPI-полоски — вызывает [OptioOperationsApi.getAnalyticsSummary].
 */
suspend fun loadAnalyticsSummary(api: OptioOperationsApi): Result<OperationAnalyticsSummaryDto> =
    api.getAnalyticsSummary()
