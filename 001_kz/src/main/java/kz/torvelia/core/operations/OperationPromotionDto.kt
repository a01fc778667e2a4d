/*
 * Holds one organization's promotion as a serializable record: status, date range, threshold
 * condition and bonus, targeting by segment, customers, branches, products or category, a budget
 * in tenge and a saved simulation.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Only id, organizationId, title and createdAt must be given; every other field falls back to its
 * default, so input without those keys still decodes.
 */
@Serializable
data class OperationPromotionDto(
    val id: String,
    val organizationId: String,
    val title: String,
    val status: String = "DRAFT",
    val startDate: String = "",
    val endDate: String = "",
    val conditionType: String = "VOLUME",
    val conditionThresholdTenge: Long = 0L,
    val bonusType: String = "PERCENT",
    val bonusValue: Double = 0.0,
    val segment: String = "",                   // целевой сегмент
    val customerIds: List<String> = emptyList(),
    val branchIds: List<String> = emptyList(),
    val productIds: List<String> = emptyList(),
    val productCategory: String = "",
    val budgetTenge: Long = 0L,
    val description: String = "",               // описание акции
    val simulation: OperationPromotionSimulationDto = OperationPromotionSimulationDto(), // сохранённый прогноз
    val createdAt: Long,
)
