/*
 * A receipt printer found on this computer: its device id and the name shown to the user.
 */
package kz.torvelia.core.presentation

data class ReceiptPrinterDevice(
    val id: String,
    val name: String,
)
