/*
 * Pairs a result kind with catalog size and result count.
 */
package kz.torvelia.core.presentation

data class RetailCatalogResultState(
    val kind: RetailCatalogResultKind,
    val catalogProductCount: Int,
    val resultCount: Int
)
