/*
 * Bundles one connector's reconciliation summaries and mismatches into a serializable snapshot.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Lists default to empty when absent; generatedAt is required.
 */
@Serializable
data class OperationReconciliationSummaryDto(
    val connector: OperationConnectorSummaryDto,
    val entities: List<OperationEntityReconciliationSummaryDto> = emptyList(),
    val mismatches: List<OperationReconciliationMismatchDto> = emptyList(),
    val generatedAt: Long
)
