/*
 * Carries one reconciliation run's outcome for a connector as a serializable value, with
 * per-entity summaries, match/mismatch/error counts and an optional completion time.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be absent from decoded input; completedAt then stays null and counts,
 * progress and summaries start empty or zero.
 */
@Serializable
data class OperationReconciliationRunResultDto(
    val runId: String,
    val connectorId: String,
    val status: String,
    val startedAt: Long,
    val completedAt: Long? = null,
    val progress: Int = 0,
    val entitySummaries: List<OperationEntityReconciliationSummaryDto> = emptyList(),
    val mismatchCount: Int = 0,
    val matchedCount: Int = 0,
    val errorCount: Int = 0,
    val safeMessage: String = "",
)
