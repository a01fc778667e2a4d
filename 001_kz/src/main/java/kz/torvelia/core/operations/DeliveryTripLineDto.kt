/*
 * Holds one serializable trip line: product, unit, fractional quantity and whole-tenge amount.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class DeliveryTripLineDto(
    val productName: String,
    val unit: String,
    val quantity: Double,
    val amountTenge: Long
)
