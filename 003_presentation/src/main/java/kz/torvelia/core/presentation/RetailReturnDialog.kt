/*
 * The return-by-receipt dialog host and the actions its card calls: it loads the receipt, builds
 * the selection of what is left to return, resumes a saved draft or a pending attempt, saves the
 * draft on every edit, posts the return (a GOODS_RETURN_OUT document of the receipt) as a stored
 * attempt and pays the money back in cash from the open shift of the receipt's warehouse. A return
 * whose money was not paid out can be paid later from the same dialog.
 */
package kz.torvelia.core.presentation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kz.torvelia.core.i18n.localizedUiText
import kz.torvelia.core.main_utils.AdaptiveFormContainer
import kz.torvelia.core.operations.OperationCreateMovementDocumentRequest
import kz.torvelia.core.operations.OperationSalesReceiptDto
import kz.torvelia.core.operations.OperationSalesReturnSettlementDto
import kz.torvelia.core.operations.OptioOperationsApi
import kz.torvelia.core.theme.optioColors

/**
 * Return dialog for the receipt behind a sale. An effect keyed on the receipt id and a reload
 * token loads the receipt. It then picks a starting state in priority order: an accepted stored
 * attempt, an unresolved one, a draft for this receipt, or a fresh selection. The card content
 * receives all the states and calls the actions in this file.
 */
@Composable
internal fun RetailReturnDialog(ctx: RetailSectionContext, draftState: RetailPosDraftState, sale: RetailSale, onDismiss: () -> Unit) {
    // A sale with no source receipt shows nothing, and `onDismiss` is not called.
    val receiptId = sale.sourceReceiptId ?: return
    val busyState = remember { mutableStateOf(false) }
    // The pending attempt is read from the draft state once. Later changes to it go through this
    // state and `draftState` together.
    val pendingRequestState = remember { mutableStateOf(draftState.pendingReturnAttempt?.request) }
    val errorState = remember { mutableStateOf<String?>(null) }
    // Remembered so its record of save results survives recompositions. Saves and dismissal
    // consult it.
    val guard = remember { RetailReturnDraftPersistenceGuard() }
    val quantityInputsState = remember { mutableStateOf<Map<String, String>>(emptyMap()) }
    val reasonState = remember { mutableStateOf("") }
    val stepState = remember { mutableStateOf(RetailReturnStep.SELECT) }
    // A new number is "ВЗ-" plus the last eight characters of a fresh idempotency key, uppercased,
    // made once per dialog. A restored attempt or draft replaces it, so a retry keeps its number
    // and, with it, its idempotency key.
    val numberState = remember { mutableStateOf("ВЗ-" + ctx.api.newIdempotencyKey("r").takeLast(8).uppercase()) }
    val resultState = remember { mutableStateOf<RetailReturnResult?>(null) }
    val reloadTokenState = remember { mutableStateOf(0) }
    val selectionState = remember { mutableStateOf<RetailReturnSelection?>(null) }
    val receiptState = remember { mutableStateOf<OperationSalesReceiptDto?>(null) }
    val loadingState = remember { mutableStateOf(true) }
    val postedReturnIdState = remember { mutableStateOf<String?>(null) }
    val showReturnReceiptState = remember { mutableStateOf(false) }
    // Both flags come from the remembered pending request. When none is stored,
    // `pendingForAnotherReceipt` is false.
    val pendingForThisReceipt = pendingRequestState.value?.sourceReceiptId == receiptId
    val pendingForAnotherReceipt = pendingRequestState.value != null && !pendingForThisReceipt
    // True only when a draft exists and belongs to a different receipt. No draft gives false.
    val editableDraftForAnotherReceipt = draftState.returnDraft?.let { it.sourceReceiptId != receiptId } == true
    LaunchedEffect(receiptId, reloadTokenState.value) {
        loadingState.value = true
        errorState.value = null
        // Fetches up to 500 receipts and picks the one with this id. A receipt outside those 500
        // is handled as not found. A load failure sets the error and the result becomes null.
        val receipt = retailLoad { ctx.api.listSalesReceipts(limit = 500).getOrThrow().firstOrNull { it.id == receiptId } }
            .onFailure { errorState.value = it.toRetailHumanMessage(retailUiText(RetailUiText.FeedbackNeedsAttention)) }.getOrNull()
        loadingState.value = false
        if (receipt == null) {
            // When nothing was found and no load error was recorded, the "posted return required"
            // message is shown instead.
            if (errorState.value == null) errorState.value = retailUiText(RetailUiText.PostedReturnRequired)
            return@LaunchedEffect
        }
        receiptState.value = receipt
        // Already returned quantities keyed by source item id. A receipt without a delivery
        // settlement gives an empty map.
        val returned = receipt.deliverySettlement?.items.orEmpty().associate { it.sourceItemId to it.returnedQuantity }
        val base = RetailReturnSelection.from(receipt, returned)
        val reconciliation = reconcileRetailReturnAttempt(receipt, draftState.pendingReturnAttempt)
        val draft = draftState.returnDraft
        when {
            // The server already has this attempt's return. The attempt is resolved while keeping
            // the cart, and the result is shown from the accepted settlement, which this status is
            // expected to carry.
            reconciliation.status == RetailReturnAttemptStatus.ACCEPTED -> {
                draftState.resolveReturnAttemptKeepingCart()
                pendingRequestState.value = null
                val settlement = reconciliation.acceptedSettlement!!
                postedReturnIdState.value = settlement.returnDocumentId
                selectionState.value = base
                resultState.value = settlement.toReturnResult()
                stepState.value = RetailReturnStep.RESULT
            }
            // The outcome of the stored attempt is unknown. Its quantities, reason and number are
            // restored and the step goes to REVIEW, so submitting resends the same request. A
            // restore error is shown with it.
            reconciliation.status == RetailReturnAttemptStatus.UNRESOLVED -> {
                val restore = restoreRetailReturnAttemptSelection(base, reconciliation.request!!)
                selectionState.value = restore.selection ?: base
                quantityInputsState.value = restore.inputsBySourceLineId
                reasonState.value = reconciliation.request.comment
                numberState.value = reconciliation.request.number
                errorState.value = restore.error
                stepState.value = RetailReturnStep.REVIEW
            }
            // A draft for this receipt is resumed with its typed inputs and reason. A stored
            // REVIEW step reopens REVIEW; any other step opens SELECT.
            draft != null && draft.sourceReceiptId == receiptId -> {
                val restore = restoreRetailReturnDraftSelection(base, draft)
                selectionState.value = restore.selection ?: base
                quantityInputsState.value = restore.quantityInputs
                reasonState.value = draft.reason
                numberState.value = draft.requestNumber
                errorState.value = restore.failureMessage
                stepState.value = if (restore.step == RetailReturnDraftStep.REVIEW) RetailReturnStep.REVIEW else RetailReturnStep.SELECT
            }
            else -> {
                selectionState.value = base
                quantityInputsState.value = base.lines.associate { it.sourceLineId to "0" }
                if (stepState.value != RetailReturnStep.RESULT) stepState.value = RetailReturnStep.SELECT
            }
        }
    }
    val shift = ctx.state.shift.value
    // Cash can be paid only with the return permission and an OPEN shift on the receipt's
    // warehouse, or the sale's while the receipt is still loading. No shift gives false. A shift
    // open on warehouse "w2" for a receipt from "w1" gives false, and the return is then posted
    // with the money left pending.
    val canConfirmCashReturn = ctx.access.canReturnSales && shift?.status == "OPEN" && shift.warehouseId == (receiptState.value?.warehouseId ?: sale.warehouseId)
    // The dismiss action holds the same states as the dismiss logic below and is used as the
    // container's dismiss request.
    val dismiss = RetailReturnDialogDismissAction(
        draftState, guard, receiptId, onDismiss, busyState, pendingRequestState, errorState, editableDraftForAnotherReceipt,
        quantityInputsState, reasonState, stepState, numberState,
    )
    AdaptiveFormContainer(onDismissRequest = dismiss, busy = busyState.value) {
        RetailDialogSurface(Modifier.fillMaxWidth().heightIn(max = 640.dp)) {
            // `onReturnsChanged` reloads sales, products and the shift, since a posted return or
            // refund changes all three.
            RetailReturnDialogCardContent(
                compactResult = true,
                colors = optioColors(),
                busyState = busyState,
                pendingRequestState = pendingRequestState,
                draftState = draftState,
                errorState = errorState,
                draftPersistenceGuard = guard,
                quantityInputsState = quantityInputsState,
                reasonState = reasonState,
                stepState = stepState,
                receiptId = receiptId,
                editableDraftForAnotherReceipt = editableDraftForAnotherReceipt,
                returnRequestNumberState = numberState,
                onDismiss = onDismiss,
                pendingForThisReceipt = pendingForThisReceipt,
                header = retailReturnHeaderPresentation(sale, receiptState.value),
                resultState = resultState,
                reloadTokenState = reloadTokenState,
                selectionState = selectionState,
                receiptState = receiptState,
                scope = ctx.scope,
                api = ctx.api,
                onReturnsChanged = {
                    ctx.reloadSales()
                    ctx.reloadProducts()
                    ctx.reloadShift()
                },
                pendingForAnotherReceipt = pendingForAnotherReceipt,
                loadingState = loadingState,
                postedReturnIdState = postedReturnIdState,
                showReturnReceiptState = showReturnReceiptState,
                sale = sale,
                canConfirmCashReturn = canConfirmCashReturn,
            )
        }
    }
}

/** Whole tenge with thousands apart: 12500 gives "12 500". */
internal fun returnMoney(amount: Long): String =
    (if (amount < 0) "-" else "") + kotlin.math.abs(amount).toString().reversed().chunked(3).joinToString(" ").reversed()

/**
 * Rejections without their own text fall back to the generic invalid-quantity message.
 */
internal fun RetailReturnQuantityRejection.message(): String = when (this) {
    RetailReturnQuantityRejection.EXCEEDS_REMAINING_QUANTITY -> localizedUiText(
        "Нельзя вернуть больше, чем осталось по строке", "Жолда қалғаннан көп қайтаруға болмайды",
        "You can't return more than is left on the line", "Satırda kalandan fazlası iade edilemez",
    )
    RetailReturnQuantityRejection.TOO_MANY_DECIMALS -> retailUiText(RetailUiText.QuantityPrecision)
    else -> retailUiText(RetailUiText.ReturnDraftQuantityInvalid)
}

/**
 * CONFIRMED when the cash was refunded or there is nothing to pay (amount 0 or less). Otherwise
 * PENDING. The details join goods status, cash status and the formatted amount.
 */
private fun OperationSalesReturnSettlementDto.toReturnResult(): RetailReturnResult {
    val item = toRetailReturnHistoryItem()
    return RetailReturnResult(
        if (cashRefunded || amountTenge <= 0) RetailReturnResultKind.CONFIRMED else RetailReturnResultKind.PENDING,
        item.number,
        "${item.goodsStatus} · ${item.cashStatus} · ${returnMoney(amountTenge)} ₸",
    )
}

/** Saves the editable draft of this receipt; refused while a return is pending or another receipt's draft is open. */
internal fun saveEditableReturnDraft(
    draftState: RetailPosDraftState,
    receiptId: String,
    editableDraftForAnotherReceipt: Boolean,
    draftPersistenceGuard: RetailReturnDraftPersistenceGuard,
    quantityInputsState: MutableState<Map<String, String>>,
    reasonState: MutableState<String>,
    stepState: MutableState<RetailReturnStep>,
    pendingRequestState: MutableState<OperationCreateMovementDocumentRequest?>,
    errorState: MutableState<String?>,
    returnRequestNumberState: MutableState<String>,
    reason: String = reasonState.value,
    nextStep: RetailReturnStep = stepState.value,
): Boolean {
    // A refusal returns false without touching the error text.
    if (editableDraftForAnotherReceipt || pendingRequestState.value != null) return false
    // Quantities are stored as typed strings, so "1,5" is restored exactly as entered. A RESULT
    // step is stored as SELECT.
    val saved = draftState.saveReturnDraft(
        RetailReturnDraftSnapshot(
            sourceReceiptId = receiptId,
            requestNumber = returnRequestNumberState.value,
            reason = reason,
            quantityInputs = quantityInputsState.value,
            step = if (nextStep == RetailReturnStep.REVIEW) RetailReturnDraftStep.REVIEW else RetailReturnDraftStep.SELECT,
        ),
    )
    // The guard decides whether a failed save is reported. The return value is the raw save result
    // either way.
    if (!draftPersistenceGuard.recordSaveResult(saved)) {
        errorState.value = localizedUiText("Черновик возврата не сохранён", "Қайтару жобасы сақталмады", "The return draft was not saved", "İade taslağı kaydedilmedi")
    }
    return saved
}

/**
 * Takes one keystroke in a quantity field and updates the selection and the draft.
 */
internal fun retailReturnDialogApplyQuantity(
    pendingRequestState: MutableState<OperationCreateMovementDocumentRequest?>,
    errorState: MutableState<String?>,
    quantityInputsState: MutableState<Map<String, String>>,
    draftState: RetailPosDraftState,
    receiptId: String,
    editableDraftForAnotherReceipt: Boolean,
    draftPersistenceGuard: RetailReturnDraftPersistenceGuard,
    reasonState: MutableState<String>,
    stepState: MutableState<RetailReturnStep>,
    returnRequestNumberState: MutableState<String>,
    selectionState: MutableState<RetailReturnSelection?>,
    key: String,
    quantity: String,
) {
    // Inputs are locked while a return is pending or another receipt's draft is open.
    if (pendingRequestState.value != null || editableDraftForAnotherReceipt) return
    val selection = selectionState.value ?: return
    // The raw text is stored first, so the field shows what was typed even when it is rejected.
    quantityInputsState.value = quantityInputsState.value + (key to quantity)
    // Trims the text, turns a comma into a dot and reads blank as zero: "1,5" gives 1.5, "" gives
    // 0.0, "abc" gives null.
    val parsed = quantity.trim().replace(',', '.').ifBlank { "0" }.toDoubleOrNull()
    // An unparsable or rejected value leaves the selection unchanged, so the totals keep the last
    // valid quantity while the message explains why.
    errorState.value = if (parsed == null) {
        retailUiText(RetailUiText.ReturnDraftQuantityInvalid)
    } else when (val update = selection.updateQuantity(key, parsed)) {
        is RetailReturnSelectionUpdate.Updated -> {
            selectionState.value = update.selection
            null
        }
        is RetailReturnSelectionUpdate.Rejected -> update.rejection.message()
    }
    // The draft is saved after every keystroke, including text that did not parse.
    saveEditableReturnDraft(
        draftState, receiptId, editableDraftForAnotherReceipt, draftPersistenceGuard, quantityInputsState, reasonState, stepState,
        pendingRequestState, errorState, returnRequestNumberState,
    )
}

/**
 * Closing keeps an edited draft for later (a failed save keeps the dialog open), drops an empty
 * one, and after a finished return forgets the draft.
 */
internal fun retailReturnDialogDismissReturn(
    draftState: RetailPosDraftState,
    draftPersistenceGuard: RetailReturnDraftPersistenceGuard,
    receiptId: String,
    onDismiss: () -> Unit,
    busyState: MutableState<Boolean>,
    pendingRequestState: MutableState<OperationCreateMovementDocumentRequest?>,
    errorState: MutableState<String?>,
    editableDraftForAnotherReceipt: Boolean,
    quantityInputsState: MutableState<Map<String, String>>,
    reasonState: MutableState<String>,
    stepState: MutableState<RetailReturnStep>,
    returnRequestNumberState: MutableState<String>,
) {
    // Closing is ignored while a request is running.
    if (busyState.value) return
    // The draft counts as empty when the reason is blank and every input parses to null or 0.0.
    // "0,0" and "abc" both count as empty, and so does an empty map.
    val empty = reasonState.value.isBlank() && quantityInputsState.value.values.all { it.trim().replace(',', '.').toDoubleOrNull() in setOf(null, 0.0) }
    // After a finished return, or with nothing entered and nothing pending, the draft is dropped
    // and the dialog closes. A draft that belongs to another receipt is left alone.
    if (stepState.value == RetailReturnStep.RESULT || (empty && pendingRequestState.value == null)) {
        if (!editableDraftForAnotherReceipt) draftState.clearReturnDraft(receiptId)
        onDismiss()
        return
    }
    // Otherwise the guard runs the save before dismissal, and the dialog stays open unless that
    // save succeeded.
    val saved = draftPersistenceGuard.ensureSavedBeforeDismiss {
        saveEditableReturnDraft(
            draftState, receiptId, editableDraftForAnotherReceipt, draftPersistenceGuard, quantityInputsState, reasonState, stepState,
            pendingRequestState, errorState, returnRequestNumberState,
        )
    }
    if (saved) onDismiss()
}

/**
 * Posts the return as a stored attempt (same number and key when sent again), then pays the
 * money out in cash from the open shift of the receipt's warehouse when the cashier may.
 */
internal fun retailReturnDialogSubmitReturn(
    draftState: RetailPosDraftState,
    scope: CoroutineScope,
    receiptState: MutableState<OperationSalesReceiptDto?>,
    pendingRequestState: MutableState<OperationCreateMovementDocumentRequest?>,
    errorState: MutableState<String?>,
    canConfirmCashReturn: Boolean,
    selectionState: MutableState<RetailReturnSelection?>,
    reasonState: MutableState<String>,
    returnRequestNumberState: MutableState<String>,
    api: OptioOperationsApi,
    onReturnsChanged: () -> Unit,
    busyState: MutableState<Boolean>,
    postedReturnIdState: MutableState<String?>,
    resultState: MutableState<RetailReturnResult?>,
    stepState: MutableState<RetailReturnStep>,
    quantityInputsState: MutableState<Map<String, String>>,
    receiptId: String,
    editableDraftForAnotherReceipt: Boolean,
    draftPersistenceGuard: RetailReturnDraftPersistenceGuard,
    reloadTokenState: MutableState<Int>,
) {
    // Ignored while busy or before the receipt has loaded.
    if (busyState.value) return
    val receipt = receiptState.value ?: return
    // A pending request for this receipt is resent unchanged, with the same number and idempotency
    // key. Otherwise a new one needs a submittable selection and a reason, and a missing reason is
    // reported before an empty selection.
    val request = pendingRequestState.value?.takeIf { it.sourceReceiptId == receiptId } ?: run {
        val selection = selectionState.value?.takeIf { it.canSubmit && reasonState.value.isNotBlank() } ?: run {
            errorState.value = retailUiText(if (reasonState.value.isBlank()) RetailUiText.EnterReturnReason else RetailUiText.SelectReturnItems)
            return
        }
        // The idempotency key is derived from the number, so "ВЗ-AB12CD34" always sends
        // "return-ВЗ-AB12CD34".
        OperationCreateMovementDocumentRequest(
            type = "GOODS_RETURN_OUT",
            number = returnRequestNumberState.value,
            warehouseId = receipt.warehouseId,
            warehouseName = receipt.warehouseName,
            sourceReceiptId = receipt.id,
            comment = reasonState.value.trim(),
            items = selection.toMovementItems(reasonState.value.trim()),
            idempotencyKey = "return-${returnRequestNumberState.value}",
        )
    }
    // The attempt is stored before anything is sent. Ready makes it the pending request. Conflict
    // means another receipt's return is pending. A storage failure sends nothing.
    when (val preparation = draftState.prepareReturnAttempt(RetailReturnAttemptSnapshot(request))) {
        is RetailReturnAttemptPreparation.Ready -> pendingRequestState.value = preparation.attempt.request
        is RetailReturnAttemptPreparation.Conflict -> {
            errorState.value = retailUiText(RetailUiText.ReturnForAnotherReceiptPending)
            return
        }
        RetailReturnAttemptPreparation.StorageFailure -> {
            errorState.value = localizedUiText("Возврат не сохранён и не отправлен", "Қайтару сақталмады және жіберілмеді", "The return was not saved or sent", "İade kaydedilmedi ve gönderilmedi")
            return
        }
    }
    busyState.value = true
    errorState.value = null
    scope.launch {
        // On success the attempt is resolved while keeping the cart, and the posted document id is
        // kept.
        api.createMovementDocumentOnline(pendingRequestState.value ?: request).onSuccess { document ->
            draftState.resolveReturnAttemptKeepingCart()
            pendingRequestState.value = null
            postedReturnIdState.value = document.id
            // A refund runs only when cash may be paid and the document amount is positive. It
            // fetches the current shift of the receipt's warehouse, then creates the cash
            // operation.
            val refund = if (canConfirmCashReturn && document.amountTenge > 0) {
                retailLoad {
                    val shift = api.currentCashierShift(receipt.warehouseId.orEmpty()).getOrThrow()
                    api.createCashOperationOnline(document.recoveryRefundRequest(shift)).getOrThrow()
                }
            } else null
            // The refund counts as paid only if it succeeded and `confirmsRetailCashRefund`
            // accepts it for this document, receipt and amount. Otherwise the result is PENDING
            // and the money can be paid later from the history.
            val paid = refund?.getOrNull()?.confirmsRetailCashRefund(document.id, receipt.id, document.amountTenge) == true
            resultState.value = RetailReturnResult(
                if (paid) RetailReturnResultKind.CONFIRMED else RetailReturnResultKind.PENDING,
                retailUiText(RetailUiText.ReturnNumber, args = *arrayOf("number" to document.number)),
                retailUiText(RetailUiText.ReturnGoodsAccepted) + " · " +
                    (if (paid) retailUiText(RetailUiText.ReturnCashConfirmed) else retailUiText(RetailUiText.ReturnCashAwaitingConfirmation)) +
                    " · ${returnMoney(document.amountTenge)} ₸" +
                    (refund?.exceptionOrNull()?.let { " · " + it.toRetailHumanMessage(it.message.orEmpty()) } ?: ""),
            )
            stepState.value = RetailReturnStep.RESULT
            onReturnsChanged()
        }.onFailure { error ->
            if (error.isAuthoritativeReturnRejection()) {
                draftState.releaseReturnAttemptKeepingCart()
                pendingRequestState.value = null
                errorState.value = error.toRetailHumanMessage(retailUiText(RetailUiText.ReturnNotPosted))
                stepState.value = RetailReturnStep.SELECT
            } else {
                errorState.value = localizedUiText(
                    "Возврат сохранён, но ответа нет: проверьте его ещё раз", "Қайтару сақталды, бірақ жауап жоқ: қайта тексеріңіз",
                    "The return is saved but got no answer: check it again", "İade kaydedildi ama yanıt yok: tekrar kontrol edin",
                )
            }
        }
        // Reset after either outcome, so the dialog can be used again.
        busyState.value = false
    }
}

/** Pays out the money of an earlier return that was posted without it. */
internal fun retailReturnDialogRecoverPendingCashRefund(
    scope: CoroutineScope,
    receiptState: MutableState<OperationSalesReceiptDto?>,
    api: OptioOperationsApi,
    busyState: MutableState<Boolean>,
    errorState: MutableState<String?>,
    onReturnsChanged: () -> Unit,
    resultState: MutableState<RetailReturnResult?>,
    stepState: MutableState<RetailReturnStep>,
    settlement: OperationSalesReturnSettlementDto,
) {
    // Nothing happens before the receipt has loaded or while another request is running.
    val receipt = receiptState.value ?: return
    if (busyState.value) return
    busyState.value = true
    scope.launch {
        retailLoad {
            // Uses the open shift of the receipt's warehouse, then builds the cash operation from
            // the settlement.
            val shift = api.currentCashierShift(receipt.warehouseId.orEmpty()).getOrThrow()
            api.createCashOperationOnline(settlement.recoveryRefundRequest(receipt, shift)).getOrThrow()
        }.onSuccess { operation ->
            val paid = operation.confirmsRetailCashRefund(settlement.returnDocumentId, receipt.id, settlement.amountTenge)
            // The settlement is copied with the refund outcome and operation id, so
            // `toReturnResult` shows CONFIRMED only when `paid` is true or the amount is 0 or
            // less.
            resultState.value = settlement.copy(cashRefunded = paid, refundOperationId = operation.id).toReturnResult()
            stepState.value = RetailReturnStep.RESULT
            onReturnsChanged()
        }.onFailure { errorState.value = it.toRetailHumanMessage(it.message ?: retailUiText(RetailUiText.ReturnCashUnconfirmed)) }
        busyState.value = false
    }
}

/**
 * Shows each returnable line with sold, returned and remaining quantities, then the reason field
 * and the receipt's earlier returns. History rows that still need their cash paid get a button
 * that passes that settlement to `onSubmit`.
 */
@Composable
internal fun RetailReturnSelectionContent(
    receipt: OperationSalesReceiptDto?,
    selection: RetailReturnSelection?,
    quantityInputs: Map<String, String>,
    reason: String,
    onReasonChange: (String) -> Unit,
    onQuantityChange: (String, String) -> Unit,
    onSubmit: (OperationSalesReturnSettlementDto) -> Unit,
    showLockedDraftNotice: Boolean,
) {
    Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        if (showLockedDraftNotice) Text(retailUiText(RetailUiText.ReturnForAnotherReceiptPending), color = retailDanger(), fontSize = 12.sp)
        selection?.lines?.forEach { line ->
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Column(Modifier.weight(1f)) {
                    Text(line.productName, fontWeight = FontWeight.SemiBold, color = retailTextPrimary())
                    Text(
                        localizedUiText("продано", "сатылды", "sold", "satılan") + " ${line.soldQuantity} · " +
                            localizedUiText("возвращено", "қайтарылды", "returned", "iade") + " ${line.alreadyReturnedQuantity} · " +
                            localizedUiText("можно вернуть", "қайтаруға болады", "left", "kalan") + " ${line.remainingQuantity} · ${returnMoney(line.unitPriceTenge)} ₸",
                        color = retailTextSecondary(), fontSize = 12.sp,
                    )
                }
                OutlinedTextField(
                    value = quantityInputs[line.sourceLineId].orEmpty(),
                    onValueChange = { onQuantityChange(line.sourceLineId, it) },
                    enabled = !showLockedDraftNotice && line.remainingQuantity > 0.0,
                    singleLine = true,
                    modifier = Modifier.width(90.dp),
                    label = { Text(retailUiText(RetailUiText.Quantity)) },
                )
                Text(returnMoney(line.selectedAmountTenge) + " ₸", Modifier.width(80.dp))
            }
        }
        OutlinedTextField(
            value = reason, onValueChange = onReasonChange, modifier = Modifier.fillMaxWidth(), enabled = !showLockedDraftNotice,
            label = { Text(retailUiText(RetailUiText.EnterReturnReason)) },
        )
        // Each earlier return is paired with its history item, so the button can pass the
        // settlement itself.
        receipt?.deliverySettlement?.returns?.map { it to it.toRetailReturnHistoryItem() }?.forEach { (settlement, item) ->
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("${item.number} · ${item.date} · ${returnMoney(item.amountTenge)} ₸ · ${item.cashStatus}", Modifier.weight(1f), color = retailTextSecondary(), fontSize = 12.sp)
                if (item.needsCashRecovery) Button(onClick = { onSubmit(settlement) }) { Text(retailUiText(RetailUiText.ReturnMoneyPending)) }
            }
        }
    }
}

/**
 * Review of what will be sent.
 */
@Composable
internal fun RetailReturnReviewContent(
    receipt: OperationSalesReceiptDto?,
    selection: RetailReturnSelection?,
    reason: String,
    pending: OperationCreateMovementDocumentRequest?,
) {
    Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // A pending request's items and comment take precedence over the selection, so review
        // shows exactly what a resend would post. Otherwise only selected lines with a quantity
        // above zero are listed.
        val lines = pending?.items?.map { Triple(it.productName, it.quantity, it.amountTenge) }
            ?: selection?.lines?.filter { it.selectedQuantity > 0 }?.map { Triple(it.productName, it.selectedQuantity, it.selectedAmountTenge) }.orEmpty()
        lines.forEach { (name, quantity, amount) -> Text("$name × $quantity = ${returnMoney(amount)} ₸", color = retailTextPrimary()) }
        Text(localizedUiText("Причина", "Себебі", "Reason", "Neden") + ": " + (pending?.comment ?: reason), color = retailTextSecondary())
        // Shows the receipt's payment method, then cash, which is how the money goes back.
        Text(retailPaymentTitle(receipt?.paymentMethod.orEmpty()) + " → " + retailPaymentTitle("CASH"), color = retailTextSecondary(), fontSize = 12.sp)
    }
}

/**
 * The title is colored as success for CONFIRMED and as danger for any other kind. "Return more" is
 * always offered.
 */
@Composable
internal fun RetailReturnResultContent(result: RetailReturnResult?, onReturnMore: () -> Unit) {
    Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        result?.let {
            Text(it.title, fontWeight = FontWeight.Bold, color = if (it.kind == RetailReturnResultKind.CONFIRMED) retailSuccess() else retailDanger())
            Text(it.details, color = retailTextSecondary())
        }
        Button(onClick = onReturnMore) { Text(localizedUiText("Вернуть ещё", "Тағы қайтару", "Return more", "Daha fazla iade")) }
    }
}
