/*
 * Wraps recovery of a pending cash refund as a callback that takes one settlement record. invoke
 * passes that settlement to retailReturnDialogRecoverPendingCashRefund, along with the coroutine
 * scope, the API client and the dialog's receipt, result, step, busy and error holders.
 */
package kz.torvelia.core.presentation

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kz.torvelia.core.operations.OperationSalesReceiptDto
import kz.torvelia.core.operations.OperationSalesReturnSettlementDto
import kz.torvelia.core.operations.OptioOperationsApi

/**
 * Unlike the dismiss and quantity actions, it carries a CoroutineScope and an OptioOperationsApi
 * because the called function takes them. The class itself keeps no state beyond these references.
 */
internal class RetailReturnDialogRecoverCashRefundAction(
    private val scope: CoroutineScope,
    private val receiptState: MutableState<OperationSalesReceiptDto?>,
    private val api: OptioOperationsApi,
    private val busyState: MutableState<Boolean>,
    private val errorState: MutableState<String?>,
    private val onReturnsChanged: () -> Unit,
    private val resultState: MutableState<RetailReturnResult?>,
    private val stepState: MutableState<RetailReturnStep>,
) : (OperationSalesReturnSettlementDto) -> Unit {
    override fun invoke(settlement: OperationSalesReturnSettlementDto) {
        retailReturnDialogRecoverPendingCashRefund(
            scope = scope,
            receiptState = receiptState,
            api = api,
            busyState = busyState,
            errorState = errorState,
            onReturnsChanged = onReturnsChanged,
            resultState = resultState,
            stepState = stepState,
            settlement = settlement,
        )
    }
}
