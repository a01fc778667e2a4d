/*
 * Decides whether checklist answers count as evidence. Each item type has its own test on the
 * answer, and the list check passes only when every required item is completed or has such
 * evidence.
 */
package kz.torvelia.core.operations

/**
 * Optional items are ignored, so an empty list or one with no required items yields true.
 */
fun List<FieldChecklistItemDto>.requiredChecklistCompleted(): Boolean =
    filter { it.required }.all { it.completedAt != null || it.answer.hasEvidenceFor(it.type) }

fun FieldChecklistAnswerDto.hasEvidenceFor(type: FieldChecklistItemType): Boolean =
    when (type) {
        FieldChecklistItemType.BOOLEAN -> booleanValue != null
        FieldChecklistItemType.SINGLE_CHOICE -> selectedValue.isNotBlank()
        FieldChecklistItemType.MULTIPLE_CHOICE -> selectedValues.isNotEmpty()
        FieldChecklistItemType.NUMBER -> numberValue != null
        FieldChecklistItemType.TEXT -> textValue.isNotBlank()
        FieldChecklistItemType.PHOTO -> photoLocalMediaId.isNotBlank()
        // Needs both fields, so a price of 0 fails even when a product name is given.
        FieldChecklistItemType.COMPETITOR_PRICE ->
            competitorProductName.isNotBlank() && competitorPriceTenge > 0
        FieldChecklistItemType.PRODUCT_AVAILABILITY -> productId.isNotBlank() && productAvailable != null
        FieldChecklistItemType.DISPLAY_CONDITION -> displayCondition.isNotBlank()
    }
