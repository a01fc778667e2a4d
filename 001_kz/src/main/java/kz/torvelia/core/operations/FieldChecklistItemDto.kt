package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Because every property after type has a default, kotlinx.serialization can decode input carrying
 * only checklistId, itemId, title and type, giving an optional item with null completedAt, empty
 * localOperationId and PENDING sync status.
 */
@Serializable
data class FieldChecklistItemDto(
    val checklistId: String,
    val itemId: String,
    val title: String,
    val type: FieldChecklistItemType,
    val required: Boolean = false,
    val answer: FieldChecklistAnswerDto = FieldChecklistAnswerDto(),
    val validation: FieldChecklistValidationDto = FieldChecklistValidationDto(),
    val completedAt: Long? = null,
    val localOperationId: String = "",
    val syncStatus: FieldEvidenceSyncStatus = FieldEvidenceSyncStatus.PENDING,
)
