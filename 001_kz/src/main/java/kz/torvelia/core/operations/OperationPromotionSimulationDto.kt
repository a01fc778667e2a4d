/*
 * Holds one promotion simulation result as a serializable value: eligible customer and SKU counts,
 * estimated budget against its limit, average prices, and warnings.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding tolerates missing fields; overBudget is stored as
 * given, not derived from the budget fields.
 */
@Serializable
data class OperationPromotionSimulationDto(
    val eligibleCustomerCount: Int = 0,
    val eligibleSkuCount: Int = 0,
    val estimatedBudgetTenge: Long = 0,
    val budgetLimitTenge: Long = 0,
    val discountPercent: Double = 0.0,
    val averageBasePriceTenge: Long = 0,
    val averageRulePriceTenge: Long = 0,
    val overBudget: Boolean = false,
    val warnings: List<String> = emptyList()
)
