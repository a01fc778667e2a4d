package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/** Plan–Fact дашборд дистрибьютора. */
@Serializable
data class OperationAnalyticsDistributorDashboardDto(
    val visitPlanCount: Int = 0,
    val visitFactCount: Int = 0,
    val skippedVisitCount: Int = 0,
    val orderCount: Int = 0,
    val orderedTenge: Long = 0L,
    val salesPlanTenge: Long = 0L,
    val salesFactTenge: Long = 0L,
    val planCompletionPercent: Double = 0.0
)
