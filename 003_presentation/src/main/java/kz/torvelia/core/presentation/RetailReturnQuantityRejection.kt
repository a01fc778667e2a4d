/*
 * Lists the reasons a requested return quantity for a sale line can be refused.
 */
package kz.torvelia.core.presentation

enum class RetailReturnQuantityRejection {
    UNKNOWN_SOURCE_LINE,
    NON_FINITE_QUANTITY,
    NEGATIVE_QUANTITY,
    TOO_MANY_DECIMALS,
    EXCEEDS_REMAINING_QUANTITY
}
