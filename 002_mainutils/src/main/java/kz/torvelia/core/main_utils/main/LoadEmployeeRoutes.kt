package kz.torvelia.core.main_utils.main

import kz.torvelia.core.operations.OperationEmployeeRouteSummaryDto
import kz.torvelia.core.operations.OptioOperationsApi

/** Маршруты сотрудников — вызывает [OptioOperationsApi.listEmployeeRoutes]. */
suspend fun loadEmployeeRoutes(api: OptioOperationsApi, today: String): Result<List<OperationEmployeeRouteSummaryDto>> =
    api.listEmployeeRoutes(today)
