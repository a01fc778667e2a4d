/*
 * Two constants, SHOW_ALL_DAYS and RESET_FILTERS, make up the empty-list actions.
 */
package kz.torvelia.core.presentation

internal enum class RetailReceiptsEmptyAction {
    SHOW_ALL_DAYS,
    RESET_FILTERS,
}
