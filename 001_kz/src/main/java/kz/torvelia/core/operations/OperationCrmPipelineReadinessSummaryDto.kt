/*
 * Holds one serializable readiness snapshot: an overall status string, five CRM pipeline signals
 * and a generatedAt Long.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization generates this class's encoder and decoder, covering every constructor
 * property.
 */
@Serializable
data class OperationCrmPipelineReadinessSummaryDto(
    val status: String,
    val leadPipeline: OperationCrmPipelineSignalDto,
    val demoOnboardingPipeline: OperationCrmPipelineSignalDto,
    val customerScoring: OperationCrmPipelineSignalDto,
    val customerHealthScore: OperationCrmPipelineSignalDto,
    val churnReason: OperationCrmPipelineSignalDto,
    val generatedAt: Long,
)
