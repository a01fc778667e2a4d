/*
 * Holds a readiness status string, five per-feature readiness signals and a generation timestamp,
 * all encoded together through kotlinx.serialization.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding fails unless every field, including each nested signal,
 * is present.
 */
@Serializable
data class OperationMobilePilotReadinessSummaryDto(
    val status: String,
    val pinUnlock: OperationMobilePilotReadinessSignalDto,
    val orderOfflineRetry: OperationMobilePilotReadinessSignalDto,
    val tradePointMap: OperationMobilePilotReadinessSignalDto,
    val branchPrivacy: OperationMobilePilotReadinessSignalDto,
    val reportFieldPicker: OperationMobilePilotReadinessSignalDto,
    val generatedAt: Long
)
