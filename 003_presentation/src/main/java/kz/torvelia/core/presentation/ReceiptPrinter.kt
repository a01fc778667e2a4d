/*
 * Declares the thermal receipt printer contract: stored printer config, device listing,
 * per-organization auto-print claiming, and printing a receipt with a given config.
 */
package kz.torvelia.core.presentation

/**
 * Thermal receipt printer capability.
 */
interface ReceiptPrinter {
    fun loadConfig(): PrinterConfig
    suspend fun saveConfig(config: PrinterConfig): Boolean
    suspend fun devices(): List<ReceiptPrinterDevice>
    suspend fun claimAutoPrint(organizationId: String, receiptId: String): Boolean
    suspend fun print(
        receipt: ThermalReceipt,
        config: PrinterConfig,
        stillAuthorized: () -> Boolean,
    ): PrintResult
}
