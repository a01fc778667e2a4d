/*
 * Packages the return dialog's dismiss handling as a no-argument function object, so it can be
 * passed anywhere a () -> Unit is expected. On invoke it forwards every captured value unchanged
 * to retailReturnDialogDismissReturn. The footer dismiss action calls the same function, so both
 * exits behave alike.
 */
package kz.torvelia.core.presentation

import androidx.compose.runtime.MutableState
import kz.torvelia.core.operations.OperationCreateMovementDocumentRequest

/**
 * The MutableState holders are stored as objects, not values, so the called function reads and
 * writes their current contents when invoke runs. receiptId and editableDraftForAnotherReceipt are
 * plain values fixed when the instance is built.
 */
internal class RetailReturnDialogDismissAction(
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
