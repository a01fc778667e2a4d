/*
 * Describes one cash operation of an organization as a kotlinx-serializable record, with its
 * amount as a Long plus optional receipt, refund and fiscal-correction details.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be missing from decoded input: text fields then become empty strings
 * and status becomes ACCEPTED. Fields without defaults (id, organizationId, operationType,
 * amountTenge, createdAt) must be present.
 */
@Serializable
data class OperationCashOperationDto(
    val id: String,
    val organizationId: String,
    val operationType: String,
    val amountTenge: Long,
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
    val status: String = "ACCEPTED",
    val createdAt: Long,
)
