/*
 * Describes one cart line of a visit: product, price in tenge, quantity and source warehouse.
 */
package kz.torvelia.core.main_utils.visits

internal data class VisitCartItem(
    val cartKey: String,
    val productId: String,
    val name: String,
    val priceTenge: Long,
    val quantity: Int,
    val unit: String,
    val sku: String,
    val warehouseId: String,
    val warehouseName: String,
)
