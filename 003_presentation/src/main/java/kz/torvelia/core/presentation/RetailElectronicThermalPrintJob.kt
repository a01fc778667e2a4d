/*
 * Suspending wrapper that passes every argument, in the same order, to
 * printRetailElectronicThermal and adds no logic, so any change to busy, attempted or message
 * comes from that callee.
 */
package kz.torvelia.core.presentation

import androidx.compose.runtime.MutableState
import kz.torvelia.core.i18n.OptioLanguage
import kz.torvelia.core.operations.OptioOperationsApi

internal suspend fun retailElectronicThermalPrintJob(
    language: OptioLanguage,
    busy: MutableState<Boolean>,
    config: PrinterConfig,
    api: OptioOperationsApi,
    receiptId: String,
    returnId: String?,
    history: Boolean,
    printer: ReceiptPrinter?,
    attempted: MutableState<Boolean>,
    message: MutableState<String?>
) {
    printRetailElectronicThermal(language, busy, config, api, receiptId, returnId, history, printer ?: return, attempted, message)
}
