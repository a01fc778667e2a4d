package kz.torvelia.core.main_utils.visits

import kz.torvelia.core.operations.OperationSupervisorRoutePlanFactDto
import kz.torvelia.core.operations.OptioOperationsApi

// Only the sixth (boolean) parameter is passed explicitly; the first five keep their defaults.
suspend fun OptioOperationsApi.supervisorPlanFactAsync(): Result<OperationSupervisorRoutePlanFactDto> =
    getSupervisorRoutePlanFact(forceRefresh = true)
