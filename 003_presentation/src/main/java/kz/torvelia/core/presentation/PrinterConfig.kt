/*
 * The saved settings of the receipt printer; the defaults are what a device with nothing saved
 * gets.
 */
package kz.torvelia.core.presentation

data class PrinterConfig(
    val deviceId: String = "",
    val paper: ReceiptPaper = ReceiptPaper.MM80,
    val autoPrint: Boolean = false,
    val printLogo: Boolean = true,
    val copies: Int = 1,
)
