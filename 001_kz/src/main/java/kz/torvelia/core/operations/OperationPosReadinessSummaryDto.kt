/*
 * Serializable readiness snapshot: an overall status string plus one signal for each POS
 * capability, stamped with a generatedAt value.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Encoded keys come from these property names, so renaming a property changes the serialized
 * format.
 */
@Serializable
data class OperationPosReadinessSummaryDto(
    val status: String,
    val productionPos: OperationPosReadinessSignalDto,
    val barcodeScanner: OperationPosReadinessSignalDto,
    val manualBarcodeInput: OperationPosReadinessSignalDto,
    val returns: OperationPosReadinessSignalDto,
    val receiptCancellation: OperationPosReadinessSignalDto,
    val generatedAt: Long
)
