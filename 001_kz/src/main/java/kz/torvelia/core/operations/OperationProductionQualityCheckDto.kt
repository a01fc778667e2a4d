/*
 * Serializable record of one titled production quality check, defaulting to not passed, an empty
 * comment and a zero checkedAt.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class OperationProductionQualityCheckDto(
    val title: String,
    val passed: Boolean = false,
    val comment: String = "",
    val checkedAt: Long = 0L
)
