/*
 * Distinguishes an empty catalog, a search with no matches, and listed results.
 */
package kz.torvelia.core.presentation

enum class RetailCatalogResultKind {
    EMPTY_CATALOG,
    NO_MATCH,
    RESULTS
}
