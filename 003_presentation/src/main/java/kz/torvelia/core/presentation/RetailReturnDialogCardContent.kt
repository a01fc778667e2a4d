/*
 * Renders the body of the return-by-receipt dialog as a three-step flow (select items, review,
 * result), driven entirely by state holders the caller passes in. A header shows the step title
 * and a receipt summary. The middle area picks loading, result, review or selection content. Below
 * it sit an optional return-receipt button, an error strip and a footer whose buttons depend on
 * the step. Most changes go through action factories that receive the same holders, so they read
 * and write the state this composable shows. Moving from SELECT to REVIEW happens only after the
 * draft save reports success.
 */
package kz.torvelia.core.presentation

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kz.torvelia.core.operations.OperationCreateMovementDocumentRequest
import kz.torvelia.core.operations.OperationSalesReceiptDto
import kz.torvelia.core.operations.OptioOperationsApi
import kz.torvelia.core.theme.OptioThemeColors

/**
 * Keeps no state of its own: everything that must survive recomposition lives in the passed
 * MutableState holders. The pendingForThisReceipt, pendingForAnotherReceipt and
 * editableDraftForAnotherReceipt flags are used exactly as given. The same holders are handed to
 * several action factories, so those actions and this UI always see one shared state.
 */
@Composable
internal fun ColumnScope.RetailReturnDialogCardContent(
    compactResult: Boolean,
    colors: OptioThemeColors,
    busyState: MutableState<Boolean>,
    pendingRequestState: MutableState<OperationCreateMovementDocumentRequest?>,
    draftState: RetailPosDraftState,
    errorState: MutableState<String?>,
    draftPersistenceGuard: RetailReturnDraftPersistenceGuard,
    quantityInputsState: MutableState<Map<String, String>>,
    reasonState: MutableState<String>,
    stepState: MutableState<RetailReturnStep>,
    receiptId: String,
    editableDraftForAnotherReceipt: Boolean,
    returnRequestNumberState: MutableState<String>,
    onDismiss: () -> Unit,
    pendingForThisReceipt: Boolean,
    header: RetailReturnHeaderPresentation,
    resultState: MutableState<RetailReturnResult?>,
    reloadTokenState: MutableState<Int>,
    selectionState: MutableState<RetailReturnSelection?>,
    receiptState: MutableState<OperationSalesReceiptDto?>,
    scope: CoroutineScope,
    api: OptioOperationsApi,
    onReturnsChanged: () -> Unit,
    pendingForAnotherReceipt: Boolean,
    loadingState: MutableState<Boolean>,
    postedReturnIdState: MutableState<String?>,
    showReturnReceiptState: MutableState<Boolean>,
    sale: RetailSale,
    canConfirmCashReturn: Boolean,
) {
    // In compact mode the dialog is only as tall as its content. Otherwise it fills the available
    // space, and the middle Box below takes the leftover height through weight(1f). The Box
    // modifier at 138 must follow the same compactResult choice as this one.
    val modifier = if (compactResult) {
        Modifier.fillMaxWidth().wrapContentHeight()
    } else {
        Modifier.fillMaxSize()
    }
    Column(modifier = modifier) {
        Row(
            modifier = Modifier.fillMaxWidth()
                .padding(horizontal = 18.dp, vertical = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weighted column takes whatever width the Close button leaves, so long titles
            // shrink instead of pushing the button off the row.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                Text(
                    text = retailUiText(RetailUiText.ReturnByReceipt),
                    color = colors.accent,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                )
                // The title follows the step. REVIEW tells a saved pending request for this
                // receipt apart from a fresh review. RESULT uses the result's own title and falls
                // back to the generic one while resultState is null.
                val step = stepState.value
                val title = when (step) {
                    RetailReturnStep.SELECT -> retailUiText(RetailUiText.SelectProducts)
                    RetailReturnStep.REVIEW ->
                        if (pendingForThisReceipt) {
                            retailUiText(RetailUiText.ReviewSavedReturn)
                        } else {
                            retailUiText(RetailUiText.ReviewReturn)
                        }
                    RetailReturnStep.RESULT -> resultState.value?.title ?: retailUiText(RetailUiText.Result)
                }
                Text(
                    text = title,
                    color = colors.textPrimary,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold,
                )
                // Builds a one-line subtitle: the display receipt number, a middle dot, the
                // formatted header amount and the tenge sign, ellipsized if too wide.
                val receiptNumber = retailReceiptDisplayNumber(header.receiptNumber)
                val amount = header.amountTenge
                Text(
                    text = receiptNumber + " · " + returnMoney(amount) + " ₸",
                    color = colors.textSecondary,
                    fontSize = 12.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
            // Close delegates to RetailReturnDialogDismissAction, which gets the draft state, the
            // persistence guard and the editable holders. It is disabled while busy, so it cannot
            // run during a request in flight.
            TextButton(
                onClick = RetailReturnDialogDismissAction(
                    draftState,
                    draftPersistenceGuard,
                    receiptId,
                    onDismiss,
                    busyState,
                    pendingRequestState,
                    errorState,
                    editableDraftForAnotherReceipt,
                    quantityInputsState,
                    reasonState,
                    stepState,
                    returnRequestNumberState,
                ),
                enabled = !busyState.value,
                content = { Text(text = retailUiText(RetailUiText.Close)) },
            )
        }
        HorizontalDivider(color = colors.border)
        Box(
            modifier = if (compactResult) Modifier.fillMaxWidth() else Modifier.weight(1f).fillMaxWidth(),
            contentAlignment = Alignment.TopStart,
        ) {
            // Branch order matters. A running load hides every step. RESULT and REVIEW are then
            // checked explicitly, and any other step value falls through to the selection content.
            when {
                loadingState.value -> {
                    Column(
                        modifier = Modifier.fillMaxSize(),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center,
                    ) {
                        CircularProgressIndicator(modifier = Modifier.size(28.dp))
                        Text(
                            text = retailUiText(RetailUiText.CheckingSourceReceipt),
                            modifier = Modifier.padding(top = 12.dp),
                            color = colors.textSecondary,
                        )
                    }
                }
                // Return more resets the flow: it goes back to SELECT, clears the result, and
                // increments reloadTokenState, the same signal the Retry button sends. Any effect
                // keyed on that token therefore runs again.
                stepState.value == RetailReturnStep.RESULT -> {
                    val result = resultState.value
                    RetailReturnResultContent(
                        result = result,
                        onReturnMore = {
                            stepState.value = RetailReturnStep.SELECT
                            resultState.value = null
                            reloadTokenState.value = reloadTokenState.value + 1
                        },
                    )
                }
                stepState.value == RetailReturnStep.REVIEW -> {
                    val receipt = receiptState.value
                    val selection = selectionState.value
                    val reason = reasonState.value
                    val pending = pendingRequestState.value
                    // A pending request reaches the review only if its sourceReceiptId equals this
                    // receiptId. A request for another receipt, or none at all, passes null, so
                    // one receipt's review never shows another receipt's request.
                    val pendingForReceipt = if (pending?.sourceReceiptId == receiptId) pending else null
                    RetailReturnReviewContent(
                        receipt = receipt,
                        selection = selection,
                        reason = reason,
                        pending = pendingForReceipt,
                    )
                }
                else -> {
                    val receipt = receiptState.value
                    val selection = selectionState.value
                    val quantities = quantityInputsState.value
                    val currentReason = reasonState.value
                    // Each reason edit stores the text, clears the error banner and saves the
                    // draft. The new reason is passed explicitly alongside the holders. Quantity
                    // edits and submit come from factories that receive the same holders; the
                    // quantity action also gets selectionState. The locked-draft notice is shown
                    // when busy, or when a pending request or editable draft belongs to another
                    // receipt.
                    RetailReturnSelectionContent(
                        receipt = receipt,
                        selection = selection,
                        quantityInputs = quantities,
                        reason = currentReason,
                        onReasonChange = { reason ->
                            reasonState.value = reason
                            errorState.value = null
                            saveEditableReturnDraft(
                                draftState,
                                receiptId,
                                editableDraftForAnotherReceipt,
                                draftPersistenceGuard,
                                quantityInputsState,
                                reasonState,
                                stepState,
                                pendingRequestState,
                                errorState,
                                returnRequestNumberState,
                                reason = reason,
                            )
                        },
                        onQuantityChange = RetailReturnDialogApplyQuantityAction(
                            pendingRequestState,
                            errorState,
                            quantityInputsState,
                            draftState,
                            receiptId,
                            editableDraftForAnotherReceipt,
                            draftPersistenceGuard,
                            reasonState,
                            stepState,
                            returnRequestNumberState,
                            selectionState,
                        ),
                        onSubmit = RetailReturnDialogRecoverCashRefundAction(
                            scope,
                            receiptState,
                            api,
                            busyState,
                            errorState,
                            onReturnsChanged,
                            resultState,
                            stepState,
                        ),
                        // Editing is locked while busy or while a draft for another receipt is open.
                        showLockedDraftNotice = busyState.value || pendingForAnotherReceipt || editableDraftForAnotherReceipt,
                    )
                }
            }
        }
        // The return-receipt button appears only on the RESULT step, when not busy, and only once
        // a posted return id has been recorded. Without an id, the RESULT step shows no receipt
        // action.
        if (stepState.value == RetailReturnStep.RESULT && !busyState.value) {
            val postedReturnId = postedReturnIdState.value
            if (postedReturnId != null) {
                OutlinedButton(
                    onClick = {
                        showReturnReceiptState.value = true
                    },
                    modifier = Modifier.padding(horizontal = 16.dp),
                    content = { Text(text = retailUiText(RetailUiText.ReturnReceipt)) },
                )
                // The electronic receipt is composed inline while the flag is true. It gets the
                // posted id as returnId. Closing it only clears
                // the flag, so the button can reopen it.
                if (showReturnReceiptState.value) {
                    RetailElectronicReceipt(
                        sale = sale,
                        onClose = {
                            showReturnReceiptState.value = false
                        },
                        returnId = postedReturnId,
                    )
                }
            }
        }
        // Any non-null error shows a tinted strip above the footer, whatever the current step.
        val error = errorState.value
        if (error != null) {
            Row(
                modifier = Modifier.fillMaxWidth().background(colors.danger.copy(alpha = 0.08f))
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = error,
                    modifier = Modifier.weight(1f),
                    color = colors.danger,
                    fontSize = 12.sp,
                )
                // Retry appears only when no receipt is loaded and no load is running, meaning the
                // load of the source receipt ended without a result. Retry just increments
                // reloadTokenState and is disabled while busy.
                if (receiptState.value == null && !loadingState.value) {
                    TextButton(
                        onClick = { reloadTokenState.value = reloadTokenState.value + 1 },
                        enabled = !busyState.value,
                        content = { Text(text = retailUiText(RetailUiText.Retry)) },
                    )
                }
            }
        }
        HorizontalDivider(color = colors.border)
        Row(
            modifier = Modifier.fillMaxWidth().padding(14.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The footer amount prefers a pending request for this receipt, computed by
            // returnAttemptAmountTenge. Otherwise it uses the selection amount, or 0 with no
            // selection. For example, if a pending request belongs to another receipt, request is
            // null and the selection amount is shown.
            val pendingRequest = pendingRequestState.value
            val request = if (pendingRequest?.sourceReceiptId == receiptId) pendingRequest else null
            val returnAmount = if (request != null) {
                request.returnAttemptAmountTenge()
            } else {
                selectionState.value?.amountTenge ?: 0L
            }
            when (stepState.value) {
                RetailReturnStep.SELECT -> {
                    val selection = selectionState.value
                    // The summary shows the selected line count and amount, with 0 and 0 as
                    // defaults when selection is null. The blocking notice replaces it when a
                    // pending request or editable draft belongs to another receipt.
                    val summaryText = if (!pendingForAnotherReceipt && !editableDraftForAnotherReceipt) {
                        retailUiText(
                            RetailUiText.SelectedReturnSummary,
                            args = *arrayOf(
                                "count" to (selection?.selectedLineCount ?: 0),
                                "amount" to returnMoney(selection?.amountTenge ?: 0L),
                            ),
                        )
                    } else {
                        retailUiText(RetailUiText.ReturnForAnotherReceiptPending)
                    }
                    Text(
                        text = summaryText,
                        modifier = Modifier.weight(1f),
                        color = colors.textPrimary,
                        fontWeight = FontWeight.Bold,
                    )
                    // Submission needs the selection to report canSubmit and a non-blank reason.
                    // The button's enabled flag adds four more conditions: not busy, not loading,
                    // and no pending request or draft for another receipt.
                    val canSubmit = selection?.canSubmit == true && reasonState.value.isNotBlank()
                    Button(
                        onClick = {
                            if (selectionState.value?.canSubmit == true && reasonState.value.isNotBlank()) {
                                errorState.value = null
                                // The draft is saved with nextStep set to REVIEW before the step
                                // changes. Only a true result moves the flow forward, so a failed
                                // save leaves the user on SELECT.
                                val saved = saveEditableReturnDraft(
                                    draftState,
                                    receiptId,
                                    editableDraftForAnotherReceipt,
                                    draftPersistenceGuard,
                                    quantityInputsState,
                                    reasonState,
                                    stepState,
                                    pendingRequestState,
                                    errorState,
                                    returnRequestNumberState,
                                    nextStep = RetailReturnStep.REVIEW,
                                )
                                if (saved) {
                                    stepState.value = RetailReturnStep.REVIEW
                                }
                            } else {
                                // A blank reason takes precedence. If both the reason and the
                                // items are missing, the message asks for the reason first.
                                errorState.value =
                                    retailUiText(if (reasonState.value.isBlank()) RetailUiText.EnterReturnReason else RetailUiText.SelectReturnItems)
                            }
                        },
                        enabled = !busyState.value && !loadingState.value &&
                            !pendingForAnotherReceipt && !editableDraftForAnotherReceipt && canSubmit,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = colors.actionPrimary,
                            contentColor = colors.onAction,
                        ),
                        content = { Text(text = retailUiText(RetailUiText.Continue)) },
                    )
                }
                RetailReturnStep.REVIEW -> {
                    // Back is offered only when there is no pending request for this receipt, so a
                    // saved pending request cannot be returned to editing from here. Unlike
                    // Continue, this sets the step to SELECT before saving the draft with nextStep
                    // SELECT, whatever the save returns.
                    if (request == null) {
                        OutlinedButton(
                            onClick = {
                                stepState.value = RetailReturnStep.SELECT
                                saveEditableReturnDraft(
                                    draftState,
                                    receiptId,
                                    editableDraftForAnotherReceipt,
                                    draftPersistenceGuard,
                                    quantityInputsState,
                                    reasonState,
                                    stepState,
                                    pendingRequestState,
                                    errorState,
                                    returnRequestNumberState,
                                    nextStep = RetailReturnStep.SELECT,
                                )
                            },
                            enabled = !busyState.value,
                            content = { Text(text = retailUiText(RetailUiText.Back)) },
                        )
                    }
                    // The spacer pushes the confirm button to the right edge, whether or not Back
                    // is shown.
                    Spacer(modifier = Modifier.weight(1f))
                    // Confirm hands almost every holder to RetailReturnDialogSubmitReturnAction, including
                    // postedReturnIdState, resultState, reloadTokenState and the
                    // canConfirmCashReturn flag. It uses the danger colours and is disabled while
                    // busy.
                    Button(
                        onClick = RetailReturnDialogSubmitReturnAction(
                            draftState,
                            scope,
                            receiptState,
                            pendingRequestState,
                            errorState,
                            canConfirmCashReturn,
                            selectionState,
                            reasonState,
                            returnRequestNumberState,
                            api,
                            onReturnsChanged,
                            busyState,
                            postedReturnIdState,
                            resultState,
                            stepState,
                            quantityInputsState,
                            receiptId,
                            editableDraftForAnotherReceipt,
                            draftPersistenceGuard,
                            reloadTokenState,
                        ),
                        enabled = !busyState.value,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = colors.actionDanger,
                            contentColor = colors.onAction,
                        ),
                        // The label is the amount chosen above, so it reflects the pending
                        // request when there is one, not the live selection.
                        content = { RetailReturnDialogReturnButtonText(request, returnAmount, busyState).invoke(this) },
                    )
                }
                // On RESULT, Done calls RetailReturnDialogDismissFooterAction with the same arguments as the
                // Close action in the header. It stays disabled while busy.
                RetailReturnStep.RESULT -> {
                    Spacer(modifier = Modifier.weight(1f))
                    Button(
                        onClick = RetailReturnDialogDismissFooterAction(
                            draftState,
                            draftPersistenceGuard,
                            receiptId,
                            onDismiss,
                            busyState,
                            pendingRequestState,
                            errorState,
                            editableDraftForAnotherReceipt,
                            quantityInputsState,
                            reasonState,
                            stepState,
                            returnRequestNumberState,
                        ),
                        enabled = !busyState.value,
                        content = { Text(text = retailUiText(RetailUiText.Done)) },
                    )
                }
            }
        }
    }
}
