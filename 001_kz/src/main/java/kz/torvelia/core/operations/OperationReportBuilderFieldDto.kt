/*
 * Holds one report builder field as a kotlinx serializable value, carrying its key, title, type,
 * roles, source path, group, filter operators and aggregations.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Only key and title lack defaults, so a decoded payload must supply them and may omit every other
 * property.
 */
@Serializable
data class OperationReportBuilderFieldDto(
    val key: String,
    val title: String,
    val dataType: String = "string",
    val roles: List<String> = emptyList(),
    val sourcePath: String = "",
    val group: String = "",
    val filterOperators: List<String> = emptyList(),
    val aggregations: List<String> = emptyList(),
    val description: String = ""
)
