/*
 * Serializable holder of collected and refunded tenge amounts and an unconfirmed count.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class DeliveryTripMoneyDto(
    val collectedTenge: Long,
    val refundedTenge: Long,
    val unconfirmedCount: Int,
)
