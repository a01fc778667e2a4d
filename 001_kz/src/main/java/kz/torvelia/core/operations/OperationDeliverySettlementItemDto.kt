/*
 * Records one delivery item's sold, returned and remaining quantities as a serializable value.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * Unless passed, remainingQuantity takes soldQuantity's value without subtracting
 * returnedQuantity.
 */
@Serializable
data class OperationDeliverySettlementItemDto(
    val sourceItemId: String,
    val soldQuantity: Double,
    val returnedQuantity: Double = 0.0,
    val remainingQuantity: Double = soldQuantity,
    val remainingSerialNumbers: List<String>? = null
)
