/*
 * Turns a posted goods return into a cash refund request for an open cashier shift, and checks
 * whether an existing cash operation confirms that refund. A return can come either as a movement
 * document or as a settlement tied to its sales receipt. Each builder checks its inputs with
 * require, so a failed check throws IllegalArgumentException carrying localized text from
 * retailUiText. Both builders set the idempotency key to "retail-refund-" plus the return document id and
 * always use CASH as the payment method.
 */
package kz.torvelia.core.presentation

import kz.torvelia.core.operations.OperationCashOperationDto
import kz.torvelia.core.operations.OperationCashierShiftDto
import kz.torvelia.core.operations.OperationCreateCashOperationRequest
import kz.torvelia.core.operations.OperationMovementDocumentDto
import kz.torvelia.core.operations.OperationSalesReceiptDto
import kz.torvelia.core.operations.OperationSalesReturnSettlementDto

fun OperationMovementDocumentDto.recoveryRefundRequest(
    shift: OperationCashierShiftDto
): OperationCreateCashOperationRequest {
    // The type and status comparisons are case-sensitive, so "accepted" fails here.
    require(type == "GOODS_RETURN_OUT" && status in setOf("ACCEPTED", "COMPLETED")) {
        retailUiText(RetailUiText.PostedReturnRequired)
    }
    require(id.isNotBlank() && sourceReceiptId.isNotBlank() && amountTenge > 0L) {
        retailUiText(RetailUiText.ReturnRefundDataMissing)
    }
    // The shift must be open and belong to the same warehouse and organization as the return
    // document.
    require(
        shift.status == "OPEN" &&
            shift.warehouseId == warehouseId &&
            shift.organizationId == organizationId
    ) {
        retailUiText(RetailUiText.OpenShiftAtReturnWarehouse)
    }
    // The trimmed comment becomes the reason unchanged. Only the comment falls back when it is
    // blank: "  " gives reason "" and comment "Возврат покупателю".
    val normalizedComment = comment.trim()
    return OperationCreateCashOperationRequest(
        operationType = "REFUND",
        amountTenge = amountTenge,
        idempotencyKey = "retail-refund-$id",
        paymentDate = documentDate,
        cashierName = shift.cashierName,
        shiftId = shift.id,
        correctionReason = normalizedComment,
        comment = normalizedComment
            .ifBlank { "Возврат покупателю" },
        sourceReceiptId = sourceReceiptId,
        sourceReturnDocumentId = id,
        refundPaymentMethod = "CASH"
    )
}

fun OperationSalesReturnSettlementDto.recoveryRefundRequest(
    receipt: OperationSalesReceiptDto,
    shift: OperationCashierShiftDto,
    reason: String = "Возврат покупателю"
): OperationCreateCashOperationRequest {
    // Uppercasing first lets a lowercase "completed" pass the status check.
    val normalizedStatus = status.uppercase()
    require(normalizedStatus in setOf("ACCEPTED", "COMPLETED")) {
        retailUiText(RetailUiText.PostedReturnRequired)
    }
    require(returnDocumentId.isNotBlank() && amountTenge > 0L) {
        retailUiText(RetailUiText.ReturnRefundDataMissing)
    }
    // A settlement already marked cashRefunded is rejected, so it cannot yield a second request.
    require(!cashRefunded) {
        retailUiText(RetailUiText.CashRefundAlreadyConfirmed)
    }
    // The shift is matched against the receipt's warehouse and organization, not against the
    // settlement.
    require(
        shift.status == "OPEN" &&
            shift.warehouseId == receipt.warehouseId &&
            shift.organizationId == receipt.organizationId
    ) {
        retailUiText(RetailUiText.OpenShiftAtReturnWarehouse)
    }
    // A blank reason falls back for the comment only, as in the movement-document builder.
    val normalizedReason = reason.trim()
    return OperationCreateCashOperationRequest(
        operationType = "REFUND",
        amountTenge = amountTenge,
        idempotencyKey = "retail-refund-$returnDocumentId",
        paymentDate = documentDate,
        cashierName = shift.cashierName,
        shiftId = shift.id,
        correctionReason = normalizedReason,
        comment = normalizedReason.ifBlank { "Возврат покупателю" },
        sourceReceiptId = receipt.id,
        sourceReceiptNumber = receipt.receiptNumber,
        sourceReturnDocumentId = returnDocumentId,
        refundPaymentMethod = "CASH"
    )
}

/**
 * Returns false when either id is blank or the amount is not positive, even if the operation's
 * fields match those values. Otherwise the ids and amount must match exactly, and the type,
 * payment method and status are compared case-insensitively.
 */
fun OperationCashOperationDto.confirmsRetailCashRefund(
    returnDocumentId: String,
    receiptId: String,
    amount: Long
): Boolean =
    returnDocumentId.isNotBlank() &&
        receiptId.isNotBlank() &&
        amount > 0L &&
        sourceReturnDocumentId == returnDocumentId &&
        sourceReceiptId == receiptId &&
        amountTenge == amount &&
        operationType.uppercase() == "CASH_OUT" &&
        refundPaymentMethod.uppercase() == "CASH" &&
        status.uppercase() == "ACCEPTED"
