/*
 * Serializable summary of a replenishment plan, holding a status, stock-risk counts, purchase
 * totals, urgent reorder suggestions and next actions, stamped with a generation time.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Only status and generatedAt lack defaults, so decoding requires them; other fields may be
 * missing and fall back to zero or empty.
 */
@Serializable
data class OperationReplenishmentPlanDto(
    val status: String,
    val suggestionCount: Int = 0,
    val outOfStockCount: Int = 0,
    val criticalCount: Int = 0,
    val lowStockCount: Int = 0,
    val forecastRiskCount: Int = 0,
    val totalSuggestedQuantity: Double = 0.0,
    val estimatedPurchaseTenge: Long = 0,
    val earliestStockoutDate: String = "",
    val fastestStockoutDaysLeft: Double = 0.0,
    val urgentItems: List<OperationReorderSuggestionDto> = emptyList(),
    val nextActions: List<String> = emptyList(),
    val generatedAt: Long,
)
