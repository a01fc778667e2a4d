/*
 * Holds one retail sale for display, with quantity in thousandths and amount in whole tenge as
 * Long; all fields after cashierName have defaults, so a sale needs only its seven core values.
 */
package kz.torvelia.core.presentation

import kz.torvelia.core.operations.OperationDeliverySettlementDto
import kz.torvelia.core.operations.OperationMovementDocumentItemDto
import kz.torvelia.core.operations.OperationRetailPriceMode

data class RetailSale(
    val id: String,
    val time: String,
    val productName: String,
    val quantityMilli: Long,
    val amountTenge: Long,
    val payment: String,
    val cashierName: String,
    val status: String = "Оплачен",
    val warehouseId: String? = null,
    val warehouseName: String = "",
    val customerName: String = "",
    val documentDate: String = "",
    val fiscalStatus: String = "",
    val fiscalProvider: String = "",
    val fiscalId: String = "",
    val fiscalQrUrl: String = "",
    val items: List<OperationMovementDocumentItemDto> = emptyList(),
    val sourceReceiptId: String? = null,
    val returnSettlement: OperationDeliverySettlementDto? = null,
    val backendStatus: String = "",
    val priceMode: OperationRetailPriceMode = OperationRetailPriceMode.RETAIL
) {
    /**
     * Recomputed from quantityMilli on each read and declared in the body, so neither this nor
     * quantityText affects equals, hashCode or copy.
     */
    val qty: Double get() = quantityMilli.toRetailQuantityDouble()
    val quantityText: String get() = quantityMilli.toRetailQuantityText()
}
