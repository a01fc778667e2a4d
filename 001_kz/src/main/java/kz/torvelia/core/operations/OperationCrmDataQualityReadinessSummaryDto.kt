/*
 * Holds a serializable CRM data-quality readiness summary: one overall status string, five
 * per-area signals and a generatedAt timestamp.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * No property has a default, so kotlinx.serialization requires every field when decoding.
 */
@Serializable
data class OperationCrmDataQualityReadinessSummaryDto(
    val status: String,
    val addressesAndGeo: OperationCrmDataQualitySignalDto,
    val customerContracts: OperationCrmDataQualitySignalDto,
    val sourceTracking: OperationCrmDataQualitySignalDto,
    val duplicateDetection: OperationCrmDataQualitySignalDto,
    val duplicateMerge: OperationCrmDataQualitySignalDto,
    val generatedAt: Long
)
