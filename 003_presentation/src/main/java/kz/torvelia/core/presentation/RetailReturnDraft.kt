/*
 * Decides how a saved retail return is resumed and rebuilds a draft's selection. A resume target
 * is picked first, with a pending attempt taking priority over an editable draft. Navigation to
 * history requires both sales permissions and a target. Once the authoritative sale is looked up,
 * the resume action chooses between opening, clearing the draft and staying locked, with a
 * placeholder sale standing in until then. Draft restoration replays the saved quantity inputs
 * onto a fresh selection and chooses which step to reopen.
 */
package kz.torvelia.core.presentation

fun retailReturnResumeTarget(
    pendingAttempt: RetailReturnAttemptSnapshot?,
    editableDraft: RetailReturnDraftSnapshot?,
): RetailReturnResumeTarget? {
    // Receipt ids are trimmed and blank ones count as absent, so an attempt whose id is "  " falls
    // through to the draft.
    pendingAttempt?.request?.sourceReceiptId?.trim()?.takeIf(String::isNotBlank)?.let {
        return RetailReturnResumeTarget(it, RetailReturnResumeKind.PENDING_ATTEMPT)
    }
    return editableDraft?.sourceReceiptId?.trim()?.takeIf(String::isNotBlank)?.let {
        RetailReturnResumeTarget(it, RetailReturnResumeKind.EDITABLE_DRAFT)
    }
}

fun shouldNavigateToRetailReturnHistory(
    canViewSales: Boolean,
    canReturnSales: Boolean,
    target: RetailReturnResumeTarget?,
): Boolean = canViewSales && canReturnSales && target != null

fun retailReturnResumeAction(
    target: RetailReturnResumeTarget,
    authoritativeSale: RetailSale?,
    authoritativelyMissing: Boolean = false,
): RetailReturnResumeAction = when {
    // Order matters: a loaded pending attempt always opens, even if the sale can no longer start a
    // return; a draft for such a sale is cleared; without a sale, only an authoritatively missing
    // draft is cleared, and pending attempts stay locked.
    authoritativeSale != null && target.kind == RetailReturnResumeKind.PENDING_ATTEMPT -> RetailReturnResumeAction.OPEN
    authoritativeSale != null && authoritativeSale.canStartReturn() -> RetailReturnResumeAction.OPEN
    authoritativeSale != null && target.kind == RetailReturnResumeKind.EDITABLE_DRAFT ->
        RetailReturnResumeAction.CLEAR_EDITABLE_DRAFT
    authoritativelyMissing && target.kind == RetailReturnResumeKind.EDITABLE_DRAFT ->
        RetailReturnResumeAction.CLEAR_EDITABLE_DRAFT
    else -> RetailReturnResumeAction.KEEP_LOCKED
}

// Minimal sale shown while the real sale for a saved return is not loaded yet.
fun RetailReturnResumeTarget.placeholderSale(): RetailSale =
    RetailSale(
        id = receiptId,
        time = retailUiText(RetailUiText.SavedReturnPlaceholder),
        productName = "",
        quantityMilli = 0L,
        amountTenge = 0L,
        payment = "",
        cashierName = "",
        sourceReceiptId = receiptId,
        status = "UNKNOWN",
    )

fun restoreRetailReturnDraftSelection(
    baseSelection: RetailReturnSelection,
    draft: RetailReturnDraftSnapshot,
): RetailReturnDraftRestore {
    // A draft saved for another receipt is discarded entirely, returning to SELECT with no inputs.
    if (draft.sourceReceiptId != baseSelection.sourceReceiptId) {
        return RetailReturnDraftRestore(
            selection = null,
            quantityInputs = emptyMap(),
            step = RetailReturnDraftStep.SELECT,
            failureMessage = retailUiText(RetailUiText.ReturnDraftWrongReceipt),
        )
    }
    var restored = baseSelection
    var failureMessage: String? = null
    // Raw inputs are kept for every line, even when a quantity cannot be restored.
    val inputs = baseSelection.lines.associate { line ->
        val input = draft.quantityInputs[line.sourceLineId].orEmpty().ifBlank { "0" }
        // A comma decimal is accepted, so "1,5" parses as 1.5; an unparsable input records a
        // failure and leaves that line's quantity unchanged.
        val quantity = input.trim().replace(',', '.').toDoubleOrNull()
        if (quantity == null) {
            failureMessage = retailUiText(RetailUiText.ReturnDraftQuantityInvalid)
        } else {
            // Each accepted update feeds the next line; a rejected one keeps the prior selection,
            // and a later failure overwrites an earlier message.
            when (val update = restored.updateQuantity(line.sourceLineId, quantity)) {
                is RetailReturnSelectionUpdate.Updated -> restored = update.selection
                is RetailReturnSelectionUpdate.Rejected ->
                    failureMessage = retailUiText(RetailUiText.ReturnDraftBalanceChanged)
            }
        }
        line.sourceLineId to input
    }
    // REVIEW is reopened only if every line restored cleanly, a reason was saved and the restored
    // selection can be submitted.
    val step = if (
        draft.step == RetailReturnDraftStep.REVIEW &&
        failureMessage == null &&
        draft.reason.isNotBlank() &&
        restored.canSubmit
    ) RetailReturnDraftStep.REVIEW else RetailReturnDraftStep.SELECT
    return RetailReturnDraftRestore(restored, inputs, step, failureMessage)
}
