/*
 * Sorts a free-text status message into a feedback kind and gives each kind a localized title.
 * Error markers are checked first, so a message that contains one is an error even if it also
 * matches a success text. After that, known texts are compared in their ru, kk, en and tr forms.
 * Anything left over is INFO.
 */
package kz.torvelia.core.presentation

val RetailFeedbackKind.title: String
    get() = when (this) {
        RetailFeedbackKind.SALE_COMPLETE -> retailUiText(RetailUiText.FeedbackSaleComplete)
        RetailFeedbackKind.SHIFT_COMPLETE -> retailUiText(RetailUiText.FeedbackShiftUpdated)
        RetailFeedbackKind.ERROR -> retailUiText(RetailUiText.FeedbackNeedsAttention)
        RetailFeedbackKind.PROGRESS -> retailUiText(RetailUiText.FeedbackInProgress)
        RetailFeedbackKind.INFO -> retailUiText(RetailUiText.FeedbackInformation)
    }

/**
 * Each marker matches as a case-insensitive substring anywhere in the message, so a short stem
 * matches any longer word that contains it.
 */
private val retailFeedbackErrorMarkers = listOf(
    "не удалось",
    "не проведена",
    "ошиб",
    "недостаточно",
    "қате",
    "жеткіліксіз",
    "орындалмады",
    "сәтсіз",
    "failed",
    "error",
    "insufficient",
    "hata",
    "başarısız",
    "yetersiz"
)

// Localized texts may be templates with a {placeholder}, so match the text before and after it.
private fun RetailUiText.matchesFeedback(message: String): Boolean =
    listOf(ru, kk, en, tr).any {
        // If a template has '{' but no closing '}', the suffix is empty and only the prefix must
        // match. For "Receipt {n} done", the message must start with "Receipt " and end with "
        // done".
        value ->
        val start = value.indexOf('{')
        if (start < 0) message.equals(value, ignoreCase = true)
        else message.startsWith(value.substring(0, start), ignoreCase = true) &&
            message.endsWith(value.substring(value.indexOf('}', start + 1).takeIf { it >= 0 }?.plus(1) ?: value.length), ignoreCase = true)
    }

/**
 * The order of the branches decides the kind when a message fits more than one, for example an
 * error marker inside a receipt text.
 */
fun retailFeedbackKind(message: String): RetailFeedbackKind =
    when {
        retailFeedbackErrorMarkers.any { marker -> message.contains(marker, ignoreCase = true) } -> RetailFeedbackKind.ERROR
        RetailUiText.ReceiptCompleted.matchesFeedback(message) -> RetailFeedbackKind.SALE_COMPLETE
        RetailUiText.ShiftClosedVariance.matchesFeedback(message) || RetailUiText.ShiftOpenedAmount.matchesFeedback(message) -> RetailFeedbackKind.SHIFT_COMPLETE
        RetailUiText.ProcessingReceipt.matchesFeedback(message) || RetailUiText.CheckingWarehouseStock.matchesFeedback(message) -> RetailFeedbackKind.PROGRESS
        else -> RetailFeedbackKind.INFO
    }
