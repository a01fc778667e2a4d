/*
 * Holds one promotion's analytics figures as a serializable record: customer and SKU counts, tenge
 * budgets, discount and ROI percentages, and an over-budget flag.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization decoding accepts input that omits any of
 * these keys.
 */
@Serializable
data class OperationAnalyticsPromotionReportDto(
    val promotionId: String = "",
    val title: String = "",
    val status: String = "",
    val eligibleCustomerCount: Int = 0,
    val eligibleSkuCount: Int = 0,
    val estimatedBudgetTenge: Long = 0,
    val budgetLimitTenge: Long = 0,
    val discountPercent: Double = 0.0,
    val estimatedUpliftTenge: Long = 0,
    val roiPercent: Double = 0.0,
    val overBudget: Boolean = false
)
