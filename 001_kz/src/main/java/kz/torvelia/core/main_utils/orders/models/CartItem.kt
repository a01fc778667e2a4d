/*
 * Cart line holding a product, an editable quantity and a flat discount.
 */
package kz.torvelia.core.main_utils.orders.models

import kz.torvelia.core.main_utils.inventory.models.data.InventoryItem

data class CartItem(
    val product: InventoryItem,
    var quantity: Double = 1.0,
    val discount: Double = 0.0
) {
    /**
     * Price 100, quantity 2, discount 30 gives 170.
     */
    val totalPrice: Double
        get() = product.wholesalePrice * quantity - discount
}
