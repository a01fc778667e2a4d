/*
 * Lists the three results a search key can map to: none, add highlighted product, submit query.
 */
package kz.torvelia.core.presentation

enum class RetailSearchKeyAction {
    NONE,
    ADD_HIGHLIGHTED_PRODUCT,
    SUBMIT_QUERY,
}
