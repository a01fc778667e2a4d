/*
 * Serializable record grouping readiness checks under a section code, title and status.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * When input omits checks, deserialization falls back to an empty list.
 */
@Serializable
data class OperationProductionReadinessSectionDto(
    val code: String,
    val title: String,
    val status: String,
    val checks: List<OperationProductionReadinessCheckDto> = emptyList(),
)
