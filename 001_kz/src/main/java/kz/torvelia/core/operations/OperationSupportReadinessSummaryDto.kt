/*
 * Carries one serializable snapshot of operational support readiness, combining status labels,
 * issue and error counts, release-policy details, suggested next actions and a generation
 * timestamp.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Only the three status strings and generatedAt are required when decoding; every other field
 * falls back to zero, empty or "READY".
 */
@Serializable
data class OperationSupportReadinessSummaryDto(
    val status: String,
    val readinessStatus: String,
    val cockpitStatus: String,
    val alertCount: Int = 0,
    val warningCount: Int = 0,
    val integrationIssueCount: Int = 0,
    val problemSyncJobCount: Int = 0,
    val slowRouteCount: Int = 0,
    val backendErrorCount: Long = 0L,
    val clientErrorCount: Long = 0L,
    val activeSessionCount: Int = 0,
    val releasePolicyStatus: String = "READY",
    val forceUpdatePlatforms: List<String> = emptyList(),
    val recommendedUpdatePlatforms: List<String> = emptyList(),
    val enabledReleaseFlagCount: Int = 0,
    val nextActions: List<String> = emptyList(),
    val generatedAt: Long,
)
