/*
 * Suspending wrapper that hands the printer and the loading, device-list and config states
 * unchanged to refreshRetailReceiptPrinterSettings.
 */
package kz.torvelia.core.presentation

import androidx.compose.runtime.MutableState

internal suspend fun retailReceiptPrinterSettingsRefreshJob(
    printer: ReceiptPrinter?,
    isLoading: MutableState<Boolean>,
    printers: MutableState<List<ReceiptPrinterDevice>>,
    config: MutableState<PrinterConfig>
) {
    refreshDevices(printer ?: return, isLoading, printers, config)
}
