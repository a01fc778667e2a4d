/*
 * Serializable validation limits for a checklist answer: optional number bounds, length bounds
 * (default 0), allowed values and a message.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class FieldChecklistValidationDto(
    val minNumber: Double? = null,
    val maxNumber: Double? = null,
    val minLength: Int = 0,
    val maxLength: Int = 0,
    val allowedValues: List<String> = emptyList(),
    val safeMessage: String = "",
)
