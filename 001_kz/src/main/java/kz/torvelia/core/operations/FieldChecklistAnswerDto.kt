/*
 * Holds one checklist answer in a single serializable shape, with a separate slot for each kind of
 * value and empty defaults for the slots an answer leaves unused.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization fills in any key missing from the input;
 * the nullable Booleans keep a null state apart from true and false.
 */
@Serializable
data class FieldChecklistAnswerDto(
    val booleanValue: Boolean? = null,
    val textValue: String = "",
    val numberValue: Double? = null,
    val selectedValue: String = "",
    val selectedValues: List<String> = emptyList(),
    val photoLocalMediaId: String = "",
    val competitorProductName: String = "",
    val competitorPriceTenge: Long = 0L,
    val productId: String = "",
    val productAvailable: Boolean? = null,
    val displayCondition: String = "",
)
