/*
 * Carries a serializable summary: an overall status, four handoff signals and a generation
 * timestamp.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Property names become serialized keys, so renaming one changes the encoded form.
 */
@Serializable
data class OperationFiscalDeviceHandoffSummaryDto(
    val status: String,
    val receiptFiscalization: OperationFiscalDeviceHandoffSignalDto,
    val providerEvidence: OperationFiscalDeviceHandoffSignalDto,
    val qrEvidence: OperationFiscalDeviceHandoffSignalDto,
    val correctionFiscalization: OperationFiscalDeviceHandoffSignalDto,
    val generatedAt: Long
)
