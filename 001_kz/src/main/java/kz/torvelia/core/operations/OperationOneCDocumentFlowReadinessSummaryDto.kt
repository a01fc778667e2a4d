/*
 * Bundles an overall status string and five per-flow signals into one serializable snapshot,
 * stamped with its generatedAt time.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * The generated serializer needs OperationOneCDocumentFlowSignalDto to be serializable too, or
 * compilation fails.
 */
@Serializable
data class OperationOneCDocumentFlowReadinessSummaryDto(
    val status: String,
    val warehouseSync: OperationOneCDocumentFlowSignalDto,
    val salesExport: OperationOneCDocumentFlowSignalDto,
    val orderExport: OperationOneCDocumentFlowSignalDto,
    val goodsInExport: OperationOneCDocumentFlowSignalDto,
    val writeOffExport: OperationOneCDocumentFlowSignalDto,
    val generatedAt: Long,
)
