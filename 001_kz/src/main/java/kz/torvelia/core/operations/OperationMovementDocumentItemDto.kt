/*
 * Holds one line of a movement document as a plain serializable value, carrying product, quantity,
 * money, counting, batch, tax and packaging details with no behaviour of its own.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Only productName and quantity have no defaults, so decoding requires them; any other missing
 * field takes its default, such as zero amounts or an empty serialNumbers list.
 */
@Serializable
data class OperationMovementDocumentItemDto(
    val id: String = "",
    val sourceReceiptItemId: String = "",
    val productId: String? = null,
    val productName: String,
    val quantity: Double,
    val priceTenge: Long = 0,
    val amountTenge: Long = 0,
    val comment: String = "",
    val expectedQuantity: Double = 0.0,
    val actualQuantity: Double = 0.0,
    val discrepancyQuantity: Double = 0.0,
    val batchNumber: String = "",
    val expiryDate: String = "",
    val supplierName: String = "",
    val purchasePriceTenge: Long = 0,
    val serialNumbers: List<String> = emptyList(),
    val taxCategory: String = "",
    val vatRatePercent: Double? = null,
    val vatIncluded: Boolean = false,
    val packagingId: String? = null,
    val packagingLabel: String = "",
    val packagingFactor: String? = null,
    val enteredQuantity: String? = null,
    val procurementLineId: String? = null,
    val productionDate: String = "",
    val stockLotId: String? = null,
    val priceOverride: OperationPosLinePriceOverride? = null
)
