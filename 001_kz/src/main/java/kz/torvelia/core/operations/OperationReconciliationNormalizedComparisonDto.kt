/*
 * Holds one field's raw and normalized values from two sources, with a flag saying whether they
 * matched.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so deserialization fills in any absent keys.
 */
@Serializable
data class OperationReconciliationNormalizedComparisonDto(
    val fieldName: String = "",
    val optioValue: String = "",
    val externalValue: String = "",
    val normalizedOptioValue: String = "",
    val normalizedExternalValue: String = "",
    val equivalent: Boolean = false,
)
