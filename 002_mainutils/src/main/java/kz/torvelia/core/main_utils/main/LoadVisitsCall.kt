package kz.torvelia.core.main_utils.main

import kz.torvelia.core.operations.OperationVisitDto
import kz.torvelia.core.operations.OptioOperationsApi

/** Визиты по дате `today`. */
suspend fun loadVisitsCall(api: OptioOperationsApi, today: String): Result<List<OperationVisitDto>> =
    api.listVisits(
        dateTo = today,
    )
