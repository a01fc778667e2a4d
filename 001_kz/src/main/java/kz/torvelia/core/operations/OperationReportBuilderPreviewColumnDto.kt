/*
 * Serializable record of one report preview column's key, title, role and type.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * An aggregation missing from the input deserializes to an empty string.
 */
@Serializable
data class OperationReportBuilderPreviewColumnDto(
    val key: String,
    val title: String,
    val role: String,
    val dataType: String,
    val aggregation: String = "",
)
