/*
 * Serializable record linking a product and warehouse to an enabled flag and a minimum quantity
 * held as text.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class B2bProductPolicy(
    val productId: String,
    val warehouseId: String,
    val enabled: Boolean,
    val minimumBaseQuantity: String,
)
