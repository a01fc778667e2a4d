/*
 * Serializable per-product consumption entry, holding quantity and loss as strings rather than
 * numbers.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class ManufacturingConsumptionInput(
    val productId: String,
    val quantity: String,
    val lossQuantity: String,
)
