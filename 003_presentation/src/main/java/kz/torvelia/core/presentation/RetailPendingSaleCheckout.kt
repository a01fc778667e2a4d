/*
 * Decides whether the payment action is enabled, summarises a pending sale attempt for display,
 * and picks the message that blocks shift closing. A pending sale attempt bypasses the cashier,
 * payment-readiness and shift checks, so an unresolved sale can still be paid.
 */
package kz.torvelia.core.presentation

import kz.torvelia.core.operations.OperationMovementDocumentItemDto

fun retailPaymentActionEnabled(
    isSubmitting: Boolean,
    hasCartLines: Boolean,
    amountTenge: Long,
    selectedCashier: String,
    paymentReady: Boolean,
    shiftBlockMessage: String?,
    hasPendingSaleAttempt: Boolean,
): Boolean = when {
    // Submitting, an empty cart or a non-positive amount disables the action even when a sale
    // attempt is pending.
    isSubmitting || !hasCartLines || amountTenge <= 0L -> false
    hasPendingSaleAttempt -> true
    else -> selectedCashier.isNotBlank() && paymentReady && shiftBlockMessage == null
}

fun RetailSaleAttemptSnapshot.toPendingSalePresentation(): RetailPendingSalePresentation = RetailPendingSalePresentation(
    amountTenge = request.items.sumPendingSaleAmount(),
    paymentMethod = request.paymentMethod,
    cashierName = request.cashierName,
    operationReference = request.idempotencyKey.takeLast(8).ifBlank { "—" },
)

internal fun retailShiftCloseBlockMessage(
    currentShiftId: String?,
    pendingSaleShiftId: String?,
    hasPendingReturnAttempt: Boolean,
): String? {
    // Both ids must be non-null, and a blank pending shift id counts as the current shift.
    val hasPendingSaleForCurrentShift = currentShiftId != null &&
        pendingSaleShiftId != null &&
        (pendingSaleShiftId.isBlank() || pendingSaleShiftId == currentShiftId)
    return when {
        hasPendingSaleForCurrentShift && hasPendingReturnAttempt -> retailUiText(RetailUiText.ReconcileReceiptAndReturnFirst)
        hasPendingSaleForCurrentShift -> retailUiText(RetailUiText.ReconcileReceiptFirst)
        hasPendingReturnAttempt -> retailUiText(RetailUiText.FinishReturnCheckFirst)
        else -> null
    }
}

// A negative amount or an overflowing total yields 0.
private fun List<OperationMovementDocumentItemDto>.sumPendingSaleAmount(): Long {
    return fold(0L) { total, item ->
        val amount = item.amountTenge
        // The check runs before adding, so the sum never wraps. This return exits the whole
        // function from inside the inlined fold, not just the lambda.
        if (amount < 0L || amount > Long.MAX_VALUE - total) return 0L
        total + amount
    }
}
