/*
 * Holds one serializable operations-dashboard snapshot: a period date, a generation timestamp and
 * six section DTOs, each defaulting to its no-argument instance.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Decoding fails if periodDate or generatedAt is missing, while an absent section falls back to
 * its default and is never null.
 */
@Serializable
data class OperationDashboardAnalyticsDto(
    val periodDate: String,
    val generatedAt: Long,
    val orders: OperationDashboardOrdersAnalyticsDto = OperationDashboardOrdersAnalyticsDto(),
    val visits: OperationDashboardVisitsAnalyticsDto = OperationDashboardVisitsAnalyticsDto(),
    val delivery: OperationDashboardDeliveryAnalyticsDto = OperationDashboardDeliveryAnalyticsDto(),
    val inventory: OperationDashboardInventoryAnalyticsDto = OperationDashboardInventoryAnalyticsDto(),
    val finance: OperationDashboardFinanceAnalyticsDto = OperationDashboardFinanceAnalyticsDto(),
    val team: OperationDashboardTeamAnalyticsDto = OperationDashboardTeamAnalyticsDto(),
)
