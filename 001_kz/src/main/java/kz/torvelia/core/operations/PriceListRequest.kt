/*
 * Builds the relative price-list request path, turning mode, format and any non-empty filters into
 * query parameters.
 */
package kz.torvelia.core.operations

import kotlinx.serialization.Serializable

@Serializable
data class PriceListRequest(
    val mode: String,
    val format: String,
    val branchId: String,
    val query: String,
    val category: String,
    val productIds: List<String>,
) {
    fun getPath() = buildString {
        // Mode and format are always sent, even when empty.
        val params = mutableListOf(
            "mode" to mode,
            "format" to format,
        )

        // Empty filters are left out of the query string
        if (branchId.isNotEmpty()) params += "branchId" to branchId
        if (query.isNotEmpty()) params += "query" to query
        if (category.isNotEmpty()) params += "category" to category
        // Each id becomes its own repeated productId pair, in list order; an empty list adds none.
        productIds.forEach { params += "productId" to it }

        append("/api/products/price-list")
        append(queryString(*params.toTypedArray()))
    }
}
