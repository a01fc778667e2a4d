/*
 * Reconciles a saved retail return attempt with a loaded receipt and rebuilds a return selection
 * from the attempt. The reconciliation function sorts an attempt into NONE, OTHER_RECEIPT,
 * ACCEPTED or UNRESOLVED by looking for the request number among the receipt's settlement returns.
 * The restore function replays each saved line quantity through updateQuantity on a base selection
 * and stops at the first rejection. Helper extensions total the attempt amount, count its positive
 * lines and decide whether a backend error is a final refusal.
 */
package kz.torvelia.core.presentation

import kz.torvelia.core.i18n.BackendApiException
import kz.torvelia.core.operations.OperationCreateMovementDocumentRequest
import kz.torvelia.core.operations.OperationSalesReceiptDto

/**
 * Сверяет сохранённую попытку возврата с уже загруженной квитанцией.
 * Принятой считается попытка, номер которой есть среди возвратов в расчётах квитанции.
 */
fun reconcileRetailReturnAttempt(
    receipt: OperationSalesReceiptDto,
    attempt: RetailReturnAttemptSnapshot?,
): RetailReturnAttemptReconciliation {
    // A null attempt and an attempt with a null request both give NONE, with no request attached.
    val request = attempt?.request ?: return RetailReturnAttemptReconciliation(RetailReturnAttemptStatus.NONE)
    if (request.sourceReceiptId != receipt.id) {
        return RetailReturnAttemptReconciliation(RetailReturnAttemptStatus.OTHER_RECEIPT, request)
    }

    // A missing settlement or returns list is treated as empty, so the attempt stays UNRESOLVED
    // instead of failing.
    val accepted = receipt.deliverySettlement
        ?.returns
        .orEmpty()
        .firstOrNull { it.number == request.number }

    return accepted
        ?.let {
            RetailReturnAttemptReconciliation(
                status = RetailReturnAttemptStatus.ACCEPTED,
                request = request,
                acceptedSettlement = it,
            )
        }
        ?: RetailReturnAttemptReconciliation(
            status = RetailReturnAttemptStatus.UNRESOLVED,
            request = request,
        )
}

/** Восстанавливает выбор возврата из сохранённой попытки, если все её строки ещё принимаются выбором. */
fun restoreRetailReturnAttemptSelection(
    baseSelection: RetailReturnSelection,
    request: OperationCreateMovementDocumentRequest,
): RetailReturnAttemptRestore {
    if (request.sourceReceiptId != baseSelection.sourceReceiptId) {
        return RetailReturnAttemptRestore(
            selection = null,
            inputsBySourceLineId = emptyMap(),
            error = retailUiText(RetailUiText.SavedReturnWrongReceipt),
        )
    }

    val sourceIds = request.items.map { it.sourceReceiptItemId }
    // Blank or repeated source line ids reject the whole attempt before any quantity is replayed.
    if (sourceIds.any { it.isBlank() } || sourceIds.distinct().size != sourceIds.size) {
        return RetailReturnAttemptRestore(
            selection = null,
            inputsBySourceLineId = emptyMap(),
            error = retailUiText(RetailUiText.SavedReturnInvalidLines),
        )
    }

    // Each Updated result becomes the base for the next item. The first Rejected returns at once,
    // and the partly updated selection is dropped.
    var selection = baseSelection
    request.items.forEach { item ->
        when (
            val update = selection.updateQuantity(
                sourceLineId = item.sourceReceiptItemId,
                quantity = item.quantity,
            )
        ) {
            is RetailReturnSelectionUpdate.Updated -> selection = update.selection
            is RetailReturnSelectionUpdate.Rejected -> return RetailReturnAttemptRestore(
                selection = null,
                inputsBySourceLineId = request.items.associate {
                    // Even though the selection is null here, every saved quantity is still
                    // returned as input text, keyed by its source line id.
                    it.sourceReceiptItemId to it.quantity.toReturnInputText()
                },
                error = retailUiText(
                    RetailUiText.SavedReturnBalanceChanged,
                    args = *arrayOf("number" to request.number),
                ),
            )
        }
    }

    // The inputs cover every line of the selection. Lines missing from the request get "0".
    return RetailReturnAttemptRestore(
        selection = selection,
        inputsBySourceLineId = selection.lines.associate { line ->
            line.sourceLineId to (
                request.items
                    .firstOrNull { it.sourceReceiptItemId == line.sourceLineId }
                    ?.quantity
                    ?.toReturnInputText()
                    ?: "0"
                )
        },
    )
}

/** Сумма сохранённой попытки; отрицательные суммы строк не учитываются. */
fun OperationCreateMovementDocumentRequest.returnAttemptAmountTenge(): Long =
    items.sumOf { it.amountTenge.coerceAtLeast(0L) }

/**
 * Only lines with a quantity above zero are counted, so zero and negative lines are skipped.
 */
fun OperationCreateMovementDocumentRequest.returnAttemptLineCount(): Int =
    items.count { it.quantity > 0.0 }

/** Ответ 4xx, кроме 408, 409 и 429, считается окончательным отказом в возврате. */
fun Throwable.isAuthoritativeReturnRejection(): Boolean {
    val status = (this as? BackendApiException)?.details?.statusCode ?: return false
    // For example, 404 gives true, while 409 and 500 give false. A non-BackendApiException or a
    // missing status code already returned false above.
    return status in 400..499 && status != 408 && status != 409 && status != 429
}

/**
 * Whole values drop the fraction, so 3.0 becomes "3". Other values keep their toString form with
 * trailing zeros and any dangling dot trimmed, so 1.5 stays "1.5".
 */
private fun Double.toReturnInputText(): String =
    if (toLong().toDouble() == this) toLong().toString() else toString().trimEnd('0').trimEnd('.')
