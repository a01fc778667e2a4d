/*
 * Wraps the receipt-clearing routine as a no-argument callback, capturing the draft state and
 * eight MutableState holders and handing them to clearReceipt, so it can be passed wherever a ()
 * -> Unit is expected.
 */
package kz.torvelia.core.presentation

import androidx.compose.runtime.MutableState
import kz.torvelia.auth.api.KaspiQrPaymentDto

internal class ClearReceiptReference(
    private val draftState: RetailPosDraftState,
    private val paymentMessage: MutableState<String?>,
    private val showClearConfirmation: MutableState<Boolean>,
    private val recentlyRemovedLine: MutableState<RetailCartLine?>,
    private val cashReceived: MutableState<String>,
    private val externalCardApprovalKey: MutableState<String>,
    private val qrPayload: MutableState<String>,
    private val activeKaspiPayment: MutableState<KaspiQrPaymentDto?>,
    private val paymentStatus: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // The holders are captured by reference, so each call sees whatever values they hold at
        // that moment.
        clearReceipt(
            draftState = draftState,
            paymentMessage = paymentMessage,
            showClearConfirmation = showClearConfirmation,
            recentlyRemovedLine = recentlyRemovedLine,
            cashReceived = cashReceived,
            externalCardApprovalKey = externalCardApprovalKey,
            qrPayload = qrPayload,
            activeKaspiPayment = activeKaspiPayment,
            paymentStatus = paymentStatus
        )
    }
}
