/*
 * Groups a status string, five signals of one shared type and a timestamp into one immutable value
 * for kotlinx.serialization.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * The generated serializer requires OperationOneCAdvancedSignalDto to be serializable too.
 */
@Serializable
data class OperationOneCAdvancedReadinessSummaryDto(
    val status: String,
    val sandboxMode: OperationOneCAdvancedSignalDto,
    val versionedMapping: OperationOneCAdvancedSignalDto,
    val inboundWebhook: OperationOneCAdvancedSignalDto,
    val checksumReconciliation: OperationOneCAdvancedSignalDto,
    val integratorDocumentation: OperationOneCAdvancedSignalDto,
    val generatedAt: Long,
)
