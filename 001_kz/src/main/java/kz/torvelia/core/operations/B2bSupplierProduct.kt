/*
 * Serializable supplier product record carrying unit, quantity scale, enabled flag, minimum base
 * quantity as text, and packaging options.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

/**
 * The generated serializer requires B2bSupplierPackage to be serializable too.
 */
@Serializable
data class B2bSupplierProduct(
    val id: String,
    val name: String,
    val sku: String,
    val unit: String,
    val category: String,
    val quantityScale: Int,
    val enabled: Boolean,
    val minimumBaseQuantity: String,
    val packaging: List<B2bSupplierPackage>
)
