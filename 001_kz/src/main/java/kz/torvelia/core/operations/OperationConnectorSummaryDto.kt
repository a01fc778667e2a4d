/*
 * Holds a serializable summary of one connector's sync state, job counts by outcome, freshness and
 * issue totals.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Only connectorId, provider and displayName have no defaults, so they must be supplied; every
 * other field falls back to its default when absent.
 */
@Serializable data class OperationConnectorSummaryDto(
    val connectorId: String,
    val provider: String,
    val displayName: String,
    val environment: String = "production",
    val status: String = "unknown",
    val lastSuccessfulSyncAt: Long? = null,
    val lastAttemptAt: Long? = null,
    val successfulJobs: Int = 0,
    val failedJobs: Int = 0,
    val pendingJobs: Int = 0,
    val rejectedJobs: Int = 0,
    val stale: Boolean = false,
    val freshnessStatus: String = "unknown",
    val totalIssues: Int = 0,
    val criticalIssues: Int = 0,
    val warnings: List<String> = emptyList(),
    val nextActions: List<String> = emptyList()
)
