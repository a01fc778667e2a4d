/*
 * Serializable snapshot of connector readiness: one overall status string, five per-area signal
 * objects, and the numeric time the snapshot was generated.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding fails unless all seven fields are present.
 */
@Serializable
data class OperationOneCConnectorReadinessSummaryDto(
    val status: String,
    val replaySync: OperationOneCConnectorSignalDto,
    val exchangeLogs: OperationOneCConnectorSignalDto,
    val preSendValidation: OperationOneCConnectorSignalDto,
    val multiConfiguration: OperationOneCConnectorSignalDto,
    val connectionWizard: OperationOneCConnectorSignalDto,
    val generatedAt: Long,
)
