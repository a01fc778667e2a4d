/*
 * Describes one report filter; an omitted operator deserializes as "equals" and omitted values as
 * an empty list.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class OperationReportBuilderFilterDto(
    val fieldKey: String,
    val operator: String = "equals",
    val values: List<String> = emptyList()
)
