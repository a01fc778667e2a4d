/*
 * Bundles an overall status string, five area signals and a generatedAt number into one value for
 * kotlinx.serialization.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding needs every field to be present.
 */
@Serializable
data class OperationOneCResilienceReadinessSummaryDto(
    val status: String,
    val transferExport: OperationOneCResilienceSignalDto,
    val stocktakeExport: OperationOneCResilienceSignalDto,
    val conflictResolution: OperationOneCResilienceSignalDto,
    val syncMonitor: OperationOneCResilienceSignalDto,
    val deadLetterQueue: OperationOneCResilienceSignalDto,
    val generatedAt: Long,
)
