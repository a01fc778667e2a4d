/*
 * Holds the serializable request for a cash operation: its type, its amount as a whole number and
 * optional receipt, refund and fiscal correction details.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Only operationType and amountTenge must be present when decoding with kotlinx.serialization.
 * Every other property has a default, so a missing key decodes as an empty string.
 */
@Serializable
data class OperationCreateCashOperationRequest(
    val operationType: String,
    val amountTenge: Long,
    val idempotencyKey: String = "",
    val paymentDate: String = "",
    val cashierName: String = "",
    val shiftId: String = "",
    val comment: String = "",
    val sourceReceiptId: String = "",
    val sourceReceiptNumber: String = "",
    val sourceReturnDocumentId: String = "",
    val refundPaymentMethod: String = "",
    val fiscalCorrectionStatus: String = "",
    val fiscalProvider: String = "",
    val fiscalCorrectionId: String = "",
    val fiscalCorrectionQrUrl: String = "",
    val correctionReason: String = "",
)
