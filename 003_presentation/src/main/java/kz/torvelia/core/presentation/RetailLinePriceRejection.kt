/*
 * The two reasons a line price edit can be rejected.
 */
package kz.torvelia.core.presentation

enum class RetailLinePriceRejection {
    CATALOG_CHANGED,
    FORBIDDEN
}
