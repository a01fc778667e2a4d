/*
 * Holds one purchase line for kotlinx.serialization, with quantities as strings and unit cost as a
 * Long.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding requires every key.
 */
@Serializable
data class PurchaseLineDto(
    val id: String,
    val productId: String,
    val productName: String,
    val quantity: String,
    val received: String,
    val unitCostTenge: Long,
    val enteredQuantity: String,
    val packagingLabel: String,
    val packagingFactor: String,
)
