/*
 * Serializable product observation in which availability is required, while priceTenge and facings
 * default to null.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class TradeProductObservation(
    val available: Boolean,
    val priceTenge: Long? = null,
    val facings: Int? = null,
)
