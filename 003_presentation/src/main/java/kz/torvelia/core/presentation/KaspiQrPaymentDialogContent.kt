/*
 * Renders the body of a QR payment dialog: the title, the amount in tenge, an optional mismatch
 * warning, either a QR pattern or a sandbox notice, receipt details, and the action buttons. The
 * caller supplies all state and callbacks. The only thing held here is a remembered lambda that
 * opens the payload as a URL. The isCompact flag switches between stacked full-width buttons and a
 * single row, and the confirm action is gated by amountMatchesReceipt in both layouts.
 */
package kz.torvelia.core.presentation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kz.torvelia.core.i18n.OptioLanguage
import kz.torvelia.core.openUrl
import kz.torvelia.core.main_utils.components.formatTenge

/**
 * The ColumnScope receiver means this must be called from inside a Column, such as a dialog's
 * content slot.
 */
@Composable
internal fun ColumnScope.KaspiQrPaymentDialogContent(
    isCompact: Boolean,
    title: String,
    amount: Long,
    amountMatchesReceipt: Boolean,
    receiptAmount: Long,
    language: OptioLanguage,
    sandbox: Boolean,
    hasScannableQr: Boolean,
    payload: String,
    receiptTitle: String,
    cashierName: String,
    paymentStatus: String,
    message: String?,
    onCheckPayment: () -> Unit,
    onConfirmPayment: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Compact mode tightens the layout, using 14 dp padding and 10 dp gaps instead of 20 dp and 14
    // dp.
    Column(
        modifier = Modifier.fillMaxWidth().padding(if (isCompact) 14.dp else 20.dp),
        verticalArrangement = Arrangement.spacedBy(if (isCompact) 10.dp else 14.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            title,
            color = retailTextPrimary(),
            fontSize = if (isCompact) 22.sp else 22.sp,
            fontWeight = FontWeight.Bold,
        )
        // The amount text is larger in compact mode, 34 sp instead of 28 sp, and is shown with the
        // tenge sign after the formatted number.
        Text(
            "${formatTenge(amount)} ₸",
            color = retailSuccess(),
            fontSize = if (isCompact) 34.sp else 28.sp,
            fontWeight = FontWeight.Bold,
        )
        // This warning and the enabled state of both confirm buttons read the same flag, so a
        // visible warning always means confirm is disabled.
        if (!amountMatchesReceipt) {
            Text(
                retailQrAmountMismatch(amount, receiptAmount, language),
                color = retailDanger(),
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
            )
        }
        // The notice replaces the QR only when sandbox is on and there is nothing scannable. In
        // every other case the payload is drawn as a QR, at size 220 when compact or 260
        // otherwise.
        if (sandbox && !hasScannableQr) {
            KaspiSandboxNotice(language)
        } else {
            QrPattern(payload, if (isCompact) 220 else 260)
        }
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                receiptTitle,
                color = retailTextPrimary(),
                fontWeight = FontWeight.SemiBold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
            )
            Text(retailCashierLabel(cashierName, language), color = retailTextSecondary(), fontSize = 12.sp)
            Text(retailPaymentStatusLabel(paymentStatus, language), color = retailAccent(), fontSize = 12.sp)
            // A null message adds no row at all.
            message?.let { Text(it, color = retailTextSecondary(), fontSize = 11.sp) }
        }
        if (isCompact) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // With a scannable QR, the check action opens the payload as a URL. Keying
                // remember on payload keeps the same lambda across recompositions until the
                // payload changes.
                val checkAction = if (hasScannableQr) {
                    remember(payload) { { openUrl(payload) } }
                } else {
                    onCheckPayment
                }
                if (hasScannableQr) {
                    Button(
                        checkAction,
                        modifier = Modifier.fillMaxWidth().heightIn(min = 46.dp),
                        shape = RoundedCornerShape(10.dp),
                        colors = retailPrimaryButtonColors(),
                    ) { CompactScanButtonLabel(language) }
                } else {
                    // In the compact layout without a scannable QR, this button is disabled in
                    // sandbox mode and otherwise calls onCheckPayment, as in the wide layout.
                    Button(
                        checkAction,
                        enabled = !sandbox,
                        modifier = Modifier.fillMaxWidth().heightIn(min = 46.dp),
                        shape = RoundedCornerShape(10.dp),
                        colors = retailPrimaryButtonColors(),
                    ) { CompactCheckButtonLabel(language) }
                }
                // Confirm is enabled only when the entered amount matches the receipt, and the
                // label helper also receives that flag.
                Button(
                    onConfirmPayment,
                    enabled = amountMatchesReceipt,
                    modifier = Modifier.fillMaxWidth().heightIn(min = 46.dp),
                    shape = RoundedCornerShape(10.dp),
                    colors = retailSuccessButtonColors(),
                ) {
                    CompactConfirmButtonLabel(amountMatchesReceipt, language)
                }
                TextButton(onDismiss, modifier = Modifier.fillMaxWidth()) {
                    CompactDismissButtonLabel(language)
                }
            }
        } else {
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                // In the wide layout, dismiss sits first in the row, before the check and confirm
                // buttons.
                TextButton(onDismiss) { WideDismissButtonLabel(language) }
                val checkAction = if (hasScannableQr) {
                    remember(payload) { { openUrl(payload) } }
                } else {
                    onCheckPayment
                }
                // For example, sandbox=true with no QR gives false, so check is disabled. With
                // sandbox=false and no QR it gives true, and the button calls onCheckPayment.
                val canCheck = hasScannableQr || !sandbox
                Button(
                    checkAction,
                    enabled = canCheck,
                    shape = RoundedCornerShape(8.dp),
                    colors = retailPrimaryButtonColors(),
                ) { WideCheckButtonLabel(hasScannableQr, language, sandbox) }
                // The wide confirm button follows the same amountMatchesReceipt gate as the
                // compact one.
                Button(
                    onConfirmPayment,
                    enabled = amountMatchesReceipt,
                    shape = RoundedCornerShape(8.dp),
                    colors = retailSuccessButtonColors(),
                ) {
                    WideConfirmButtonLabel(amountMatchesReceipt, language)
                }
            }
        }
    }
}

private fun kaspiText(language: OptioLanguage, ru: String, kk: String, en: String, tr: String): String = when (language) {
    OptioLanguage.Ru -> ru
    OptioLanguage.Kk -> kk
    OptioLanguage.En -> en
    OptioLanguage.Tr -> tr
}

private fun retailQrAmountMismatch(amount: Long, receiptAmount: Long, language: OptioLanguage) = kaspiText(
    language,
    "Сумма QR ($amount ₸) не совпадает с суммой чека ($receiptAmount ₸)",
    "QR сомасы ($amount ₸) чек сомасымен ($receiptAmount ₸) сәйкес емес",
    "The QR amount ($amount ₸) does not match the receipt ($receiptAmount ₸)",
    "QR tutarı ($amount ₸) fiş tutarıyla ($receiptAmount ₸) eşleşmiyor"
)

private fun retailCashierLabel(cashierName: String, language: OptioLanguage) =
    "${retailUiText(RetailUiText.Cashier, language)}: ${cashierName.ifBlank { "—" }}"

// Known Kaspi payment states get a localized name; any other value is shown as received.
private fun retailPaymentStatusLabel(paymentStatus: String, language: OptioLanguage): String {
    val status = when (paymentStatus.trim().uppercase()) {
        "PAID", "SUCCESS", "PROCESSED" -> kaspiText(language, "оплачено", "төленді", "paid", "ödendi")
        "PENDING", "WAIT", "CREATED", "NEW" -> kaspiText(language, "ожидает оплаты", "төлемді күтуде", "awaiting payment", "ödeme bekleniyor")
        "EXPIRED" -> kaspiText(language, "срок QR истёк", "QR мерзімі өтті", "QR expired", "QR süresi doldu")
        else -> paymentStatus
    }
    return "${retailUiText(RetailUiText.Status, language)}: $status"
}

@Composable
private fun CompactScanButtonLabel(language: OptioLanguage) = Text(kaspiText(language, "Открыть в Kaspi", "Kaspi-де ашу", "Open in Kaspi", "Kaspi'de aç"))

@Composable
private fun CompactCheckButtonLabel(language: OptioLanguage) = Text(kaspiText(language, "Проверить оплату", "Төлемді тексеру", "Check payment", "Ödemeyi kontrol et"))

@Composable
private fun CompactConfirmButtonLabel(amountMatchesReceipt: Boolean, language: OptioLanguage) = Text(
    if (amountMatchesReceipt) kaspiText(language, "Оплата получена", "Төлем алынды", "Payment received", "Ödeme alındı")
    else kaspiText(language, "Сумма не совпадает", "Сома сәйкес емес", "Amount does not match", "Tutar eşleşmiyor")
)

@Composable
private fun CompactDismissButtonLabel(language: OptioLanguage) = Text(retailUiText(RetailUiText.Cancel, language))

@Composable
private fun WideDismissButtonLabel(language: OptioLanguage) = Text(retailUiText(RetailUiText.Cancel, language))

// Without a scannable QR in sandbox mode the check button is disabled, and its label says why.
@Composable
private fun WideCheckButtonLabel(hasScannableQr: Boolean, language: OptioLanguage, sandbox: Boolean) = Text(
    when {
        hasScannableQr -> kaspiText(language, "Открыть в Kaspi", "Kaspi-де ашу", "Open in Kaspi", "Kaspi'de aç")
        sandbox -> kaspiText(language, "Тестовый режим", "Сынақ режимі", "Test mode", "Test modu")
        else -> kaspiText(language, "Проверить оплату", "Төлемді тексеру", "Check payment", "Ödemeyi kontrol et")
    }
)

@Composable
private fun WideConfirmButtonLabel(amountMatchesReceipt: Boolean, language: OptioLanguage) =
    CompactConfirmButtonLabel(amountMatchesReceipt, language)
