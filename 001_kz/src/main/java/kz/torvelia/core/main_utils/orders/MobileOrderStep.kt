/*
 * Lists the mobile order steps in this order: Details, Products, Cart.
 */
package kz.torvelia.core.main_utils.orders

internal enum class MobileOrderStep {
    Details,
    Products,
    Cart
}
