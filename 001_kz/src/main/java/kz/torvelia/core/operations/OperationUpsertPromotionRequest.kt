package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/** Payload to create or update a promotion. */
@Serializable
data class OperationUpsertPromotionRequest(
    val id: String? = null,
    val title: String,
    val status: String = "DRAFT",
    val startDate: String = "",
    val endDate: String = "",
    val conditionType: String = "VOLUME",
    val conditionThresholdTenge: Long = 0,
    val bonusType: String = "PERCENT",
    val bonusValue: Double = 0.0,
    val segment: String = "",
    val customerIds: List<String> = emptyList(),
    val branchIds: List<String> = emptyList(),
    val productIds: List<String> = emptyList(),
    val productCategory: String = "",
    val budgetTenge: Long = 0,
    val description: String = "",
)
