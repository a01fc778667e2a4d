/*
 * Serializable payload bundling applied filters, a summary, per-employee rows, next actions and a
 * generation time.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Rows and next actions default to empty lists, so input omitting them still decodes.
 */
@Serializable
data class OperationSupervisorRoutePlanFactDto(
    val filters: OperationSupervisorRoutePlanFactFiltersDto,
    val summary: OperationSupervisorRoutePlanFactSummaryDto,
    val rows: List<OperationSupervisorRoutePlanFactEmployeeRowDto> = emptyList(),
    val nextActions: List<String> = emptyList(),
    val generatedAt: Long,
)
