/*
 * Enumerates the kinds of badge a retail return can display.
 */
package kz.torvelia.core.presentation

enum class RetailReturnBadgeKind {
    PARTIAL,
    FULL,
    CASH_PENDING,
}
