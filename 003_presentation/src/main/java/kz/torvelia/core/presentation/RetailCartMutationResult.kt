/*
 * Enumerates the outcomes that a cart change reports back to callers.
 */
package kz.torvelia.core.presentation

enum class RetailCartMutationResult {
    ADDED,
    INCREMENTED,
    UPDATED,
    REMOVED,
    SALE_PENDING,
    OUT_OF_STOCK,
    STOCK_LIMIT,
    NOT_FOUND,
    UNCHANGED,
}
