/*
 * Private enum of three sort orders, usable only within this file.
 */
package kz.torvelia.core.main_utils.inventory

internal enum class MobileInventorySort {
    STOCK_ASC, NAME_ASC, PRICE_DESC
}
