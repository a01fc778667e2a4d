/*
 * Holds a readiness summary: an overall status string, six signal objects that each cover one
 * area, and a generation timestamp stored as a Long.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * No property has a default, so kotlinx.serialization needs all eight keys when decoding, and
 * data-class equality compares all of them, generatedAt included.
 */
@Serializable
public data class OperationOneCCertificationReadinessSummaryDto(
    public val status: String,
    public val exchangeRuntime: OperationOneCCertificationSignalDto,
    public val masterDataCoverage: OperationOneCCertificationSignalDto,
    public val documentFlowCoverage: OperationOneCCertificationSignalDto,
    public val resilienceControls: OperationOneCCertificationSignalDto,
    public val connectorOperations: OperationOneCCertificationSignalDto,
    public val advancedEvidence: OperationOneCCertificationSignalDto,
    public val generatedAt: Long,
)
