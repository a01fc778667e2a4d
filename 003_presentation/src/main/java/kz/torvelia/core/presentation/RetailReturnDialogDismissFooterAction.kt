/*
 * Provides the dialog footer's dismiss handler as a no-argument callback. Its fields and invoke
 * body match RetailReturnDialogDismissAction exactly, and both forward to
 * retailReturnDialogDismissReturn. A change to the dismiss arguments must therefore be made in
 * both classes to keep the two exits consistent.
 */
package kz.torvelia.core.presentation

import androidx.compose.runtime.MutableState
import kz.torvelia.core.operations.OperationCreateMovementDocumentRequest

/**
 * The draft state, persistence guard and the quantity, reason, step and request number holders are
 * all handed to the called function alongside onDismiss. receiptId and the Boolean flag are fixed
 * at construction.
 */
internal class RetailReturnDialogDismissFooterAction(
    private val draftState: RetailPosDraftState,
    private val draftPersistenceGuard: RetailReturnDraftPersistenceGuard,
    private val receiptId: String,
    private val onDismiss: () -> Unit,
    private val busyState: MutableState<Boolean>,
    private val pendingRequestState: MutableState<OperationCreateMovementDocumentRequest?>,
    private val errorState: MutableState<String?>,
    private val editableDraftForAnotherReceipt: Boolean,
    private val quantityInputsState: MutableState<Map<String, String>>,
    private val reasonState: MutableState<String>,
    private val stepState: MutableState<RetailReturnStep>,
    private val returnRequestNumberState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        retailReturnDialogDismissReturn(
            draftState = draftState,
            draftPersistenceGuard = draftPersistenceGuard,
            receiptId = receiptId,
            onDismiss = onDismiss,
            busyState = busyState,
            pendingRequestState = pendingRequestState,
            errorState = errorState,
            editableDraftForAnotherReceipt = editableDraftForAnotherReceipt,
            quantityInputsState = quantityInputsState,
            reasonState = reasonState,
            stepState = stepState,
            returnRequestNumberState = returnRequestNumberState,
        )
    }
}
