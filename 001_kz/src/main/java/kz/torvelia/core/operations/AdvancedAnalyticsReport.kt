/*
 * Carries one analytics report as serializable data: a period, an optional branch, a module name,
 * two flags, overall totals, and optional breakdown lists plus an overdue summary.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * When decoding, kotlinx.serialization fills any absent list field with an empty list and an
 * absent overdue with null, so only the first seven fields must be present.
 */
@Serializable
data class AdvancedAnalyticsReport(
    val periodFrom: String,
    val periodTo: String,
    val branchId: String?,
    val module: String,
    val ownOnly: Boolean,
    val canPlan: Boolean,
    val totals: AdvancedAnalyticsTotals,
    val branches: List<AnalyticsReference> = emptyList(),
    val employees: List<AnalyticsReference> = emptyList(),
    val plans: List<AnalyticsPlan> = emptyList(),
    val ranking: List<AnalyticsEmployeeKpi> = emptyList(),
    val customers: List<AnalyticsDimension> = emptyList(),
    val categories: List<AnalyticsDimension> = emptyList(),
    val channels: List<AnalyticsDimension> = emptyList(),
    val products: List<AnalyticsProductKpi> = emptyList(),
    val overdue: AnalyticsOverdue? = null,
    val days: List<AnalyticsRevenueDay> = emptyList(),
)
