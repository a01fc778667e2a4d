/*
 * Holds one shipped line of a delivery fulfillment, linked to its source order item, for kotlinx
 * serialization.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * A missing productName decodes as empty; prices are whole tenge, while shippedQuantity may be
 * fractional.
 */
@Serializable
data class OperationDeliveryFulfillmentItemDto(
    val id: String,
    val sourceOrderItemId: String,
    val productId: String,
    val productName: String = "",
    val shippedQuantity: Double,
    val unitPriceTenge: Long,
    val amountTenge: Long,
)
