/*
 * Holds a serializable settlement snapshot for one delivery, with money in whole tenge, status
 * strings, fulfillments, return settlements and item lines; the two computed flags are derived
 * from the count and items and are not stored.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Every field except deliveryId has a default, so a payload carrying only deliveryId decodes as an
 * unpaid, unshipped delivery with empty lists.
 */
@Serializable
data class OperationDeliverySettlementDto(
    val deliveryId: String,
    val paymentCollected: Boolean = false,
    val collectedAmountTenge: Long = 0,
    val paidAmountTenge: Long = 0,
    val netAmountTenge: Long = 0,
    val creditAmountTenge: Long = 0,
    val outstandingAmountTenge: Long = 0,
    val paymentStatus: String = "UNPAID",
    val executionStatus: String = "NOT_SHIPPED",
    val shippedAmountTenge: Long = 0,
    val deliveredAmountTenge: Long = 0,
    val fulfillments: List<OperationDeliveryFulfillmentDto> = emptyList(),
    val returnDocumentCount: Int = 0,
    val returns: List<OperationSalesReturnSettlementDto> = emptyList(),
    val items: List<OperationDeliverySettlementItemDto> = emptyList()
) {
    /**
     * Reads returnDocumentCount, not the returns list; fullyReturned stays false for empty items
     * even when this is true.
     */
    val hasReturns: Boolean
        get() = returnDocumentCount > 0

    // Every item has nothing left (within a small tolerance) after returns
    val fullyReturned: Boolean
        get() = items.isNotEmpty() && items.all { it.remainingQuantity <= 0.000001 }
}
