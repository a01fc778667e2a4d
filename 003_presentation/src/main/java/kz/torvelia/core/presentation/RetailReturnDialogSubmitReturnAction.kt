/*
 * Bundles submission of a retail return into a no-argument callback. It captures the widest set of
 * inputs of any dialog action: the coroutine scope and API client, every dialog MutableState
 * holder including the posted return id and reload token, the draft state, the persistence guard
 * and the two fixed flags. invoke forwards all of them by name to retailReturnDialogSubmitReturn.
 */
package kz.torvelia.core.presentation

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kz.torvelia.core.operations.OperationCreateMovementDocumentRequest
import kz.torvelia.core.operations.OperationSalesReceiptDto
import kz.torvelia.core.operations.OptioOperationsApi

/**
 * canConfirmCashReturn, editableDraftForAnotherReceipt and receiptId are plain values frozen at
 * construction. If the dialog's conditions change, the caller must build a new instance for submit
 * to see them. The MutableState holders, by contrast, are read at the moment of the call.
 */
internal class RetailReturnDialogSubmitReturnAction(
    private val draftState: RetailPosDraftState,
    private val scope: CoroutineScope,
    private val receiptState: MutableState<OperationSalesReceiptDto?>,
    private val pendingRequestState: MutableState<OperationCreateMovementDocumentRequest?>,
    private val errorState: MutableState<String?>,
    private val canConfirmCashReturn: Boolean,
    private val selectionState: MutableState<RetailReturnSelection?>,
    private val reasonState: MutableState<String>,
    private val returnRequestNumberState: MutableState<String>,
    private val api: OptioOperationsApi,
    private val onReturnsChanged: () -> Unit,
    private val busyState: MutableState<Boolean>,
    private val postedReturnIdState: MutableState<String?>,
    private val resultState: MutableState<RetailReturnResult?>,
    private val stepState: MutableState<RetailReturnStep>,
    private val quantityInputsState: MutableState<Map<String, String>>,
    private val receiptId: String,
    private val editableDraftForAnotherReceipt: Boolean,
    private val draftPersistenceGuard: RetailReturnDraftPersistenceGuard,
    private val reloadTokenState: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        // Arguments are passed by name, so their order here need not match the parameter order of
        // retailReturnDialogSubmitReturn. Adding an input means adding both a constructor field
        // and a named argument here.
        retailReturnDialogSubmitReturn(
            draftState = draftState,
            scope = scope,
            receiptState = receiptState,
            pendingRequestState = pendingRequestState,
            errorState = errorState,
            canConfirmCashReturn = canConfirmCashReturn,
            selectionState = selectionState,
            reasonState = reasonState,
            returnRequestNumberState = returnRequestNumberState,
            api = api,
            onReturnsChanged = onReturnsChanged,
            busyState = busyState,
            postedReturnIdState = postedReturnIdState,
            resultState = resultState,
            stepState = stepState,
            quantityInputsState = quantityInputsState,
            receiptId = receiptId,
            editableDraftForAnotherReceipt = editableDraftForAnotherReceipt,
            draftPersistenceGuard = draftPersistenceGuard,
            reloadTokenState = reloadTokenState,
        )
    }
}
