/*
 * Serializable request for one purchase line; packagingId may be omitted, defaulting to null.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class PurchaseLineRequest(
    val productId: String,
    val quantity: String,
    val unitCostTenge: Long,
    val packagingId: String? = null,
)
