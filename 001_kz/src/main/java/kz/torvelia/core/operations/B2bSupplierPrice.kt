/*
 * Holds one customer-specific unit price in tenge for a product, optionally tied to a packaging,
 * with a validity window and an active flag.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * The id and revision fields default to null, so they can be left out when the object is
 * constructed or decoded.
 */
@Serializable
data class B2bSupplierPrice(val customerId: String,
    val productId: String,
    val packagingId: String?,
    val unitPriceTenge: Long,
    val minBaseQuantity: String,
    val validFrom: String,
    val validTo: String?,
    val active: Boolean,
    val id: String? = null,
    val revision: Int? = null,
)
