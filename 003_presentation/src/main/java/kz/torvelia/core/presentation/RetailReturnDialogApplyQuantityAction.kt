/*
 * Turns a per-line quantity edit into a two-string callback. invoke receives a key and the entered
 * quantity text, then passes both to retailReturnDialogApplyQuantity together with the captured
 * dialog state.
 */
package kz.torvelia.core.presentation

import androidx.compose.runtime.MutableState
import kz.torvelia.core.operations.OperationCreateMovementDocumentRequest

/**
 * Holds MutableState holders rather than their values, so anything written during a call reaches
 * every reader of the same holder. receiptId and editableDraftForAnotherReceipt stay exactly as
 * they were captured.
 */
internal class RetailReturnDialogApplyQuantityAction(
    private val pendingRequestState: MutableState<OperationCreateMovementDocumentRequest?>,
    private val errorState: MutableState<String?>,
    private val quantityInputsState: MutableState<Map<String, String>>,
    private val draftState: RetailPosDraftState,
    private val receiptId: String,
    private val editableDraftForAnotherReceipt: Boolean,
    private val draftPersistenceGuard: RetailReturnDraftPersistenceGuard,
    private val reasonState: MutableState<String>,
    private val stepState: MutableState<RetailReturnStep>,
    private val returnRequestNumberState: MutableState<String>,
    private val selectionState: MutableState<RetailReturnSelection?>,
) : (String, String) -> Unit {
    /**
     * The quantity arrives as raw text rather than a number. It is passed on to the called
     * function without conversion.
     */
    override fun invoke(
        key: String,
        quantity: String,
    ) {
        retailReturnDialogApplyQuantity(
            pendingRequestState = pendingRequestState,
            errorState = errorState,
            quantityInputsState = quantityInputsState,
            draftState = draftState,
            receiptId = receiptId,
            editableDraftForAnotherReceipt = editableDraftForAnotherReceipt,
            draftPersistenceGuard = draftPersistenceGuard,
            reasonState = reasonState,
            stepState = stepState,
            returnRequestNumberState = returnRequestNumberState,
            selectionState = selectionState,
            key = key,
            quantity = quantity,
        )
    }
}
