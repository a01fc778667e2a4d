/*
 * Carries the data for creating a sales receipt as one serializable request: header, payment
 * parts, fiscal fields, line items and price mode.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so JSON that lacks a key still decodes, giving blank strings, null
 * ids, empty lists, COMPLETED status, CASH payment and RETAIL pricing.
 */
@Serializable
data class OperationCreateSalesReceiptRequest(
    val receiptNumber: String = "",
    val idempotencyKey: String = "",
    val status: String = "COMPLETED",
    val warehouseId: String? = null,
    val warehouseName: String = "",
    val customerId: String? = null,
    val customerName: String = "",
    val paymentMethod: String = "CASH",
    val paymentParts: List<OperationSalesPaymentPartDto> = emptyList(),
    val cashierName: String = "",
    val shiftId: String = "",
    val fiscalStatus: String = "",
    val fiscalProvider: String = "",
    val fiscalId: String = "",
    val fiscalQrUrl: String = "",
    val documentDate: String = "",
    val comment: String = "",
    val items: List<OperationMovementDocumentItemDto> = emptyList(),
    val priceMode: OperationRetailPriceMode = OperationRetailPriceMode.RETAIL
)
