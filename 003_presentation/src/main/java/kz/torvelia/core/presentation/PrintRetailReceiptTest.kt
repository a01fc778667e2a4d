/*
 * Prints a test receipt from ReceiptFormatter with the chosen config inside safePrint, shows
 * safePrint's result as the settings message, and clears the testing flag in finally even on
 * failure.
 */
package kz.torvelia.core.presentation

import androidx.compose.runtime.MutableState
import kz.torvelia.auth.api.OptioAccessContext
import kz.torvelia.auth.api.OptioSessionStore
import kz.torvelia.core.i18n.OptioLanguage

internal suspend fun printRetailReceiptTest(
    language: OptioLanguage,
    printer: ReceiptPrinter,
    chosen: PrinterConfig,
    context: OptioAccessContext?,
    message: MutableState<String?>,
    isTesting: MutableState<Boolean>
) {
    try {
        val result = safePrint(language) {
            val receipt = ReceiptFormatter(language).testReceipt()
            // Printing goes on only while the session that started it is still the current one.
            val stillCurrent = {
                context != null && OptioSessionStore.context.value?.token == context.token
            }
            printer.print(receipt, chosen, stillCurrent)
        }
        message.setRetailSettingsMessage(result)
    } finally {
        isTesting.setRetailSettingsBusy(false)
    }
}
