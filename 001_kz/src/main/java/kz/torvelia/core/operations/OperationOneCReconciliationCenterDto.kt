/*
 * Holds one serializable reconciliation snapshot: a status, a summary, stock, document, mapping
 * and queue signals, per-row details, suggested next actions and its generation time.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * When decoding, rows and nextActions become empty lists if absent, while every other property,
 * generatedAt included, must be present.
 */
@Serializable
data class OperationOneCReconciliationCenterDto(
    val status: String,
    val summary: OperationOneCReconciliationSummaryDto,
    val stock: OperationOneCReconciliationSignalDto,
    val documents: OperationOneCReconciliationSignalDto,
    val mappings: OperationOneCReconciliationSignalDto,
    val queue: OperationOneCReconciliationSignalDto,
    val rows: List<OperationOneCReconciliationRowDto> = emptyList(),
    val nextActions: List<String> = emptyList(),
    val generatedAt: Long,
)
