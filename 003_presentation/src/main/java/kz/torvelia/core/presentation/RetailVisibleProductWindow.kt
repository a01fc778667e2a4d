/*
 * Pairs the products on display with the products that can be selected by keyboard.
 */
package kz.torvelia.core.presentation

data class RetailVisibleProductWindow(
    val products: List<RetailProduct>,
    val keyboardSelectableProducts: List<RetailProduct>,
)
