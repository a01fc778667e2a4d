/*
 * Only macOS hosts with an executable CUPS USB backend get MacUsbReceiptPrinter; every other
 * desktop gets null, meaning no platform printer.
 */
package kz.torvelia.core.presentation

import java.nio.file.Files
import java.nio.file.Path

private const val USB_BACKEND = "/usr/libexec/cups/backend/usb"

private const val JOB_TIMEOUT_SECONDS = 15L

fun platformReceiptPrinter(): ReceiptPrinter? {
    return if (System.getProperty("os.name").startsWith("Mac") && Files.isExecutable(Path.of(USB_BACKEND))) {
        MacUsbReceiptPrinter
    } else {
        null
    }
}
