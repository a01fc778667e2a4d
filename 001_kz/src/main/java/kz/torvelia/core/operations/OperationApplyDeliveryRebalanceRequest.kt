/*
 * Serializable rebalance request whose absent fields default to an empty list, null and 20.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class OperationApplyDeliveryRebalanceRequest(
    val deliveryIds: List<String> = emptyList(),
    val planDate: String? = null,
    val limit: Int = 20,
)
