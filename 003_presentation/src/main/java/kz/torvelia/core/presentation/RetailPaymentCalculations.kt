/*
 * Checks whether a retail checkout payment can be completed, and builds a key that describes an
 * externally approved payment. validateRetailPayment clamps the receipt amount and maps the
 * payment string onto one of four methods. Cash goes through the tender calculation, card needs
 * the external approval flag and Kaspi needs the enabled flag. A mixed payment checks each part,
 * then the overflow-safe total, then the cash share. Every failure returns a not-ready result with
 * a UI message, and cash checks also carry the computed tender.
 */
package kz.torvelia.core.presentation

import kz.torvelia.core.operations.OperationSalesPaymentPartDto

/**
 * Joins the normalized payment, trimmed cashier name, amount, split parts and cart lines with '|',
 * so any change to these inputs gives a different string. For example, "card", cashier "A", amount
 * 500, no parts and one line with id 7, quantity 1500 and price 200 give "CARD|A|500|7:1500m@200".
 * Parts and lines keep their list order, so the same parts in a different order give a different
 * key.
 */
internal fun retailExternalPaymentApprovalKey(
    payment: String,
    cashierName: String,
    receiptAmount: Long,
    paymentParts: List<OperationSalesPaymentPartDto>,
    cartLines: List<RetailCartLine>
): String = buildString {
    append(payment.trim().uppercase())
    append('|')
    append(cashierName.trim())
    append('|')
    append(receiptAmount)
    paymentParts.forEach { part ->
        append('|')
        append(part.paymentMethod.trim().uppercase())
        append(':')
        append(part.amountTenge)
    }
    cartLines.forEach { line ->
        append('|')
        // Falls back to the SKU when the product has no id.
        append(line.product.id ?: line.product.sku)
        append(':')
        append(line.quantityMilli)
        append('m')
        append('@')
        append(line.unitPriceTenge)
    }
}

internal fun calculateRetailCashTender(
    due: Long,
    received: Long
): RetailCashTender {
    // Negative inputs are clamped to zero, so at most one of shortage and change is nonzero and
    // neither is negative. With due 1000, received 1500 gives change 500; received 700 gives
    // shortage 300.
    val safeDue = due.coerceAtLeast(0L)
    val safeReceived = received.coerceAtLeast(0L)
    val isSufficient = safeReceived >= safeDue
    return RetailCashTender(
        due = safeDue,
        received = safeReceived,
        shortage = if (isSufficient) 0L else safeDue - safeReceived,
        change = if (isSufficient) safeReceived - safeDue else 0L,
        isSufficient = isSufficient
    )
}

internal fun validateRetailPayment(
    payment: String,
    receiptAmount: Long,
    cashReceived: Long,
    paymentParts: List<OperationSalesPaymentPartDto>,
    externalCardApproved: Boolean,
    kaspiEnabled: Boolean
): RetailPaymentValidation {
    // A zero or negative receipt is rejected before the payment method is looked at.
    val due = receiptAmount.coerceAtLeast(0L)
    if (due == 0L) {
        return RetailPaymentValidation(
            isReady = false,
            message = retailUiText(RetailUiText.ReceiptAmountMustBePositive)
        )
    }

    // Any string that matches no alias maps to null and gets the select-method message.
    return when (normalizedRetailPaymentMethod(payment)) {
        RetailPaymentMethod.CASH -> validateRetailCashAmount(due, cashReceived)
        RetailPaymentMethod.CARD -> {
            if (externalCardApproved) {
                RetailPaymentValidation(isReady = true)
            } else {
                RetailPaymentValidation(
                    isReady = false,
                    message = retailUiText(RetailUiText.ConfirmExternalTerminalPayment)
                )
            }
        }
        RetailPaymentMethod.KASPI -> {
            if (kaspiEnabled) {
                RetailPaymentValidation(isReady = true)
            } else {
                RetailPaymentValidation(
                    isReady = false,
                    message = retailUiText(RetailUiText.KaspiQrUnavailable)
                )
            }
        }
        RetailPaymentMethod.MIXED -> validateRetailMixedPayment(
            due = due,
            cashReceived = cashReceived,
            paymentParts = paymentParts,
            externalCardApproved = externalCardApproved,
            kaspiEnabled = kaspiEnabled
        )
        null -> RetailPaymentValidation(
            isReady = false,
            message = retailUiText(RetailUiText.SelectSupportedPaymentMethod)
        )
    }
}

/**
 * The tender is attached whether or not the cash is enough, so the caller can show either the
 * change or the shortage.
 */
private fun validateRetailCashAmount(
    due: Long,
    received: Long
): RetailPaymentValidation {
    val tender = calculateRetailCashTender(due, received)
    return if (tender.isSufficient) {
        RetailPaymentValidation(isReady = true, cashTender = tender)
    } else {
        RetailPaymentValidation(
            isReady = false,
            message = retailUiText(
                RetailUiText.CashShortage,
                args = *arrayOf("amount" to tender.shortage)
            ),
            cashTender = tender
        )
    }
}

private fun validateRetailMixedPayment(
    due: Long,
    cashReceived: Long,
    paymentParts: List<OperationSalesPaymentPartDto>,
    externalCardApproved: Boolean,
    kaspiEnabled: Boolean
): RetailPaymentValidation {
    // The checks run in a fixed order and the first failure wins, so an unsupported part method is
    // reported before any Kaspi or card problem.
    if (paymentParts.isEmpty()) {
        return RetailPaymentValidation(
            isReady = false,
            message = retailUiText(RetailUiText.EnterSplitPaymentParts)
        )
    }
    if (paymentParts.any { it.amountTenge <= 0L }) {
        return RetailPaymentValidation(
            isReady = false,
            message = retailUiText(RetailUiText.PaymentPartsMustBePositive)
        )
    }

    val normalizedParts = paymentParts.map { part ->
        part to normalizedRetailPaymentMethod(part.paymentMethod)
    }
    // A part may not itself be mixed, so splits cannot nest.
    if (normalizedParts.any { it.second == null || it.second == RetailPaymentMethod.MIXED }) {
        return RetailPaymentValidation(
            isReady = false,
            message = retailUiText(RetailUiText.UnsupportedSplitPaymentMethod)
        )
    }
    if (!kaspiEnabled && normalizedParts.any { it.second == RetailPaymentMethod.KASPI }) {
        return RetailPaymentValidation(
            isReady = false,
            message = retailUiText(RetailUiText.KaspiQrUnavailable)
        )
    }
    if (!externalCardApproved && normalizedParts.any { it.second == RetailPaymentMethod.CARD }) {
        return RetailPaymentValidation(
            isReady = false,
            message = retailUiText(RetailUiText.ConfirmExternalTerminalPayment)
        )
    }

    // The parts must add up to exactly the amount due, so overpaying across parts is rejected. For
    // example, with 1000 due, parts of 600 cash and 500 card fail.
    val partsTotal = safePositiveSum(paymentParts.map { it.amountTenge })
        ?: return RetailPaymentValidation(
            isReady = false,
            message = retailUiText(RetailUiText.PaymentPartsTotalTooLarge)
        )
    if (partsTotal != due) {
        return RetailPaymentValidation(
            isReady = false,
            message = retailUiText(
                RetailUiText.PaymentPartsTotalMustEqual,
                args = *arrayOf("amount" to due)
            )
        )
    }

    // The cash received is compared only with the cash share. With parts of 600 cash and 400 card,
    // receiving 1000 in cash is ready with 400 change.
    val cashDue = safePositiveSum(
        normalizedParts
            .filter { it.second == RetailPaymentMethod.CASH }
            .map { it.first.amountTenge }
    ) ?: return RetailPaymentValidation(
        isReady = false,
        message = retailUiText(RetailUiText.CashPartTooLarge)
    )
    // With no cash parts, the cash received is ignored.
    return if (cashDue == 0L) {
        RetailPaymentValidation(isReady = true)
    } else {
        validateRetailCashAmount(cashDue, cashReceived)
    }
}

/**
 * Matching ignores case and surrounding spaces, for Cyrillic aliases too, and "QR" counts as
 * Kaspi.
 */
private fun normalizedRetailPaymentMethod(payment: String): RetailPaymentMethod? {
    return when (payment.trim().uppercase()) {
        "CASH", "CASH_PAYMENT", "НАЛИЧНЫЕ" -> RetailPaymentMethod.CASH
        "CARD", "КАРТА", "BANK_CARD" -> RetailPaymentMethod.CARD
        "QR", "KASPI", "KASPI QR", "KASPI_QR" -> RetailPaymentMethod.KASPI
        "MIXED", "SPLIT", "СМЕШАННАЯ" -> RetailPaymentMethod.MIXED
        else -> null
    }
}

// Returns null when a value is negative or the sum would overflow.
private fun safePositiveSum(values: List<Long>): Long? {
    var total = 0L
    for (value in values) {
        // Comparing against MAX_VALUE minus the running total before adding stops the sum from
        // wrapping around.
        if (value < 0L || value > Long.MAX_VALUE - total) return null
        total += value
    }
    return total
}

private enum class RetailPaymentMethod {
    CASH,
    CARD,
    KASPI,
    MIXED
}
