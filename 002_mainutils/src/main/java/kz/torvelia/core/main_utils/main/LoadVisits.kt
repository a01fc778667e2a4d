package kz.torvelia.core.main_utils.main

import kz.torvelia.core.operations.OperationVisitDto
import kz.torvelia.core.operations.OptioOperationsApi

/** Визиты по дате `today` — вызывает [OptioOperationsApi.listVisits]. */
suspend fun loadVisits(api: OptioOperationsApi, today: String): Result<List<OperationVisitDto>> =
    api.listVisits(dateTo = today)
