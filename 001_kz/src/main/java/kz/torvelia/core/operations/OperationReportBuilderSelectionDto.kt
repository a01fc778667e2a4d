/*
 * Names one report field by key; label and aggregation default to empty strings when omitted.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class OperationReportBuilderSelectionDto(
    val fieldKey: String,
    val label: String = "",
    val aggregation: String = ""
)
