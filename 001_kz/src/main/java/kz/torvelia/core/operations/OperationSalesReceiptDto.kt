package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Документ продажи со строками, оплатой и фискальными данными.
 */
@Serializable
data class OperationSalesReceiptDto(
    val id: String,
    val organizationId: String,
    val receiptNumber: String,
    val status: String,
    val warehouseId: String? = null,
    val warehouseName: String = "",
    val customerId: String? = null,
    val customerName: String = "",
    val paymentMethod: String = "UNKNOWN",
    val paymentParts: List<OperationSalesPaymentPartDto> = emptyList(),
    val cashierName: String = "",
    val shiftId: String = "",
    val fiscalStatus: String = "",
    val fiscalProvider: String = "",
    val fiscalId: String = "",
    val fiscalQrUrl: String = "",
    val documentDate: String,
    val amountTenge: Long,
    val comment: String = "",
    val items: List<OperationMovementDocumentItemDto> = emptyList(),
    val deliverySettlement: OperationDeliverySettlementDto? = null,
    val createdAt: Long,
    /** Режим цен продажи; по умолчанию розничный. */
    val priceMode: OperationRetailPriceMode = OperationRetailPriceMode.RETAIL,
)
