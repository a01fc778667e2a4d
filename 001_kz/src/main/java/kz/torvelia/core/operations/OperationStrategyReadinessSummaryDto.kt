/*
 * Serializable record that pairs an overall status string with five readiness signals of one
 * shared type and a numeric generation timestamp.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * By default, kotlinx.serialization encodes each property under its own name, so renaming one
 * changes the encoded form.
 */
@Serializable
data class OperationStrategyReadinessSummaryDto(
    val status: String,
    val competitorAudit: OperationStrategyReadinessSignalDto,
    val icpProfiles: OperationStrategyReadinessSignalDto,
    val positioning: OperationStrategyReadinessSignalDto,
    val mvpPackages: OperationStrategyReadinessSignalDto,
    val demoDataPack: OperationStrategyReadinessSignalDto,
    val generatedAt: Long,
)
