/*
 * Maps operation DTOs into localized texts and badges for retail returns. A sale's settlement
 * becomes an optional summary: each return document turns into a history item, and the items'
 * cash-recovery flags plus the sale's fully-returned flag pick the badge. The return header
 * prefers the authoritative receipt over the local sale. The count text chooses its noun from the
 * current language.
 */
package kz.torvelia.core.presentation

import kz.torvelia.core.i18n.OptioLanguage
import kz.torvelia.core.i18n.OptioStrings
import kz.torvelia.core.operations.OperationDeliverySettlementDto
import kz.torvelia.core.operations.OperationSalesReceiptDto
import kz.torvelia.core.operations.OperationSalesReturnSettlementDto

/**
 * Only these normalized statuses count as posted goods that can leave cash awaiting recovery.
 */
private val RETURN_ACCEPTED_STATUSES = setOf("ACCEPTED", "COMPLETED")
/**
 * Returned quantities at or below this tolerance count as nothing returned.
 */
private const val RETURN_QUANTITY_EPSILON = 0.000_001

/**
 * The reference is a non-blank receipt number, else the receipt id, else the sale id; the amount
 * comes from the receipt whenever one is given.
 */
internal fun retailReturnHeaderPresentation(
    fallbackSale: RetailSale,
    authoritativeReceipt: OperationSalesReceiptDto?,
): RetailReturnHeaderPresentation = RetailReturnHeaderPresentation(
    receiptNumber = authoritativeReceipt?.receiptNumber?.takeIf { it.isNotBlank() }
        ?: authoritativeReceipt?.id
        ?: fallbackSale.id,
    amountTenge = authoritativeReceipt?.amountTenge ?: fallbackSale.amountTenge,
)

internal fun OperationDeliverySettlementDto?.toRetailSaleReturnSummary(): RetailSaleReturnSummary? {
    if (this == null) return null

    val history = returns.map { it.toRetailReturnHistoryItem() }
    val hasLineReturns = items.any { it.returnedQuantity > RETURN_QUANTITY_EPSILON }
    // Nothing has been returned from this sale, so there is no summary to show.
    if (returnDocumentCount <= 0 && history.isEmpty() && !hasLineReturns) return null

    // Pending cash outranks FULL, so a fully returned sale with an unrefunded accepted return
    // shows CASH_PENDING.
    val cashPending = history.any { it.needsCashRecovery }
    val kind = when {
        cashPending -> RetailReturnBadgeKind.CASH_PENDING
        fullyReturned -> RetailReturnBadgeKind.FULL
        else -> RetailReturnBadgeKind.PARTIAL
    }
    val label = when (kind) {
        RetailReturnBadgeKind.PARTIAL -> retailUiText(RetailUiText.ReturnPartial)
        RetailReturnBadgeKind.FULL -> retailUiText(RetailUiText.ReturnFull)
        RetailReturnBadgeKind.CASH_PENDING -> retailUiText(RetailUiText.ReturnMoneyPending)
    }
    // The count is the larger of the reported count and the listed returns; the amount sums only
    // the listed returns.
    return RetailSaleReturnSummary(
        kind = kind,
        label = label,
        documentCount = maxOf(returnDocumentCount, history.size),
        amountTenge = history.sumOf { it.amountTenge },
    )
}

internal fun OperationSalesReturnSettlementDto.toRetailReturnHistoryItem(): RetailReturnHistoryItem {
    // A blank status normalizes to empty and gets the missing-status text; unknown statuses show
    // the raw string.
    val normalizedStatus = status.trim().uppercase()
    val needsCashRecovery = !cashRefunded &&
        amountTenge > 0L &&
        normalizedStatus in RETURN_ACCEPTED_STATUSES

    return RetailReturnHistoryItem(
        id = returnDocumentId,
        number = number?.takeIf { it.isNotBlank() }
            ?: retailUiText(RetailUiText.ReturnNumber, args = *arrayOf("number" to returnDocumentId.take(8))),
        date = documentDate?.takeIf { it.isNotBlank() } ?: retailUiText(RetailUiText.DateNotSpecified),
        amountTenge = amountTenge,
        goodsStatus = when (normalizedStatus) {
            "ACCEPTED", "COMPLETED" -> retailUiText(RetailUiText.ReturnGoodsAccepted)
            "PENDING", "DRAFT" -> retailUiText(RetailUiText.ReturnAwaitingPosting)
            "REJECTED", "CANCELED", "CANCELLED" -> retailUiText(RetailUiText.ReturnNotPosted)
            "" -> retailUiText(RetailUiText.ReturnGoodsStatusMissing)
            else -> status
        },
        cashStatus = when {
            // Checked first, so a zero amount reads as no refund even if cashRefunded is set.
            amountTenge <= 0L -> retailUiText(RetailUiText.ReturnNoCashRefund)
            cashRefunded -> retailUiText(RetailUiText.ReturnCashConfirmed)
            needsCashRecovery -> retailUiText(RetailUiText.ReturnCashAwaitingConfirmation)
            else -> retailUiText(RetailUiText.ReturnCashUnconfirmed)
        },
        needsCashRecovery = needsCashRecovery,
    )
}

/**
 * Negative counts show as 0; Kazakh and Turkish keep one noun, and English drops the s only for 1.
 */
internal fun retailReturnDocumentCountText(count: Int): String {
    val nonNegative = count.coerceAtLeast(0)
    val noun = when (OptioStrings.currentLanguage) {
        OptioLanguage.Ru -> {
            val mod10 = nonNegative % 10
            val mod100 = nonNegative % 100
            when {
                // Teens are checked before the last digit: 12 gives возвратов, 21 gives возврат,
                // 23 gives возврата.
                mod100 in 11..14 -> "возвратов"
                mod10 == 1 -> "возврат"
                mod10 in 2..4 -> "возврата"
                else -> "возвратов"
            }
        }
        OptioLanguage.Kk -> "қайтарым"
        OptioLanguage.En -> if (nonNegative == 1) "return" else "returns"
        OptioLanguage.Tr -> "iade"
    }
    return "$nonNegative $noun"
}
