/*
 * Serializable smoke-check summary with status, check results and generation time.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Input without checks decodes to an empty list.
 */
@Serializable
data class OperationQaSmokeSummaryDto(
    val status: String,
    val checks: List<OperationQaSmokeCheckDto> = emptyList(),
    val generatedAt: Long,
)
