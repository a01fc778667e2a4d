/*
 * Saves the chosen printer config and sets a localized message: saveConfig returning true gives
 * the saved notice, false the failure notice.
 */
package kz.torvelia.core.presentation

import androidx.compose.runtime.MutableState
import kz.torvelia.core.i18n.OptioLanguage

internal suspend fun saveRetailReceiptPrinterSettings(
    printer: ReceiptPrinter,
    isSaving: MutableState<Boolean>,
    message: MutableState<String?>,
    language: OptioLanguage,
    chosen: PrinterConfig
) {
    try {
        val saved = printer.saveConfig(chosen)
        message.setRetailSettingsMessage(
            if (saved) {
                language.retailSettingsLabel("Настройки сохранены", "Баптаулар сақталды")
            } else {
                language.retailSettingsLabel("Не удалось сохранить настройки", "Баптаулар сақталмады")
            }
        )
    } finally {
        // Runs even if saveConfig throws, so the saving flag is always cleared; the exception then
        // propagates and no message is set.
        isSaving.setRetailSettingsBusy(false)
    }
}

// The receipt printer settings are worded in Russian and Kazakh; other languages get the Russian text.
private fun OptioLanguage.retailSettingsLabel(ru: String, kk: String): String = if (this == OptioLanguage.Kk) kk else ru
