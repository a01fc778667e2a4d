/*
 * Serializable list of supplier products with an optional nextCursor that defaults to null.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class B2bSupplierCatalog(
    val items: List<B2bSupplierProduct>,
    val nextCursor: String? = null
)
