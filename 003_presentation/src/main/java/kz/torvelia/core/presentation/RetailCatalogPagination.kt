/*
 * Holds catalog paging counts; more items remain while shownCount stays below totalCount.
 */
package kz.torvelia.core.presentation

data class RetailCatalogPagination(
    val shownCount: Int,
    val totalCount: Int,
    val nextBatchCount: Int,
    val nextVisibleLimit: Int
) {
    val hasMore: Boolean
        get() = shownCount < totalCount
}
